/*
 * Starts a session through the agent connection and records the outcome as isConnectionAlive. If
 * the session starts, it asks the agent's MBean proxy for its live source descriptions and
 * registers a JmxSourceImpl, plus that source's configuration source, with the marshaller for each
 * one. Either way a localized connected or failed message, filled with getDetails(), goes to
 * StatusManager.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.JmxSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("javadoc")
public class JMXConnectionDataImpl extends ConnectionDataImpl {

	/**
	 * Supplies the description, session, proxy and session id used by spawnSources; it is set once
	 * and exposed unchanged by getAgentConnection.
	 */
	private final JMXAgentConnection agentConnection;

	/** the internal logger */
	private static final Logger TRACE = LogFactory.getTrace( JMXConnectionDataImpl.class );

	public JMXConnectionDataImpl( final JMXAgentConnection agentConnection ){

		super( agentConnection.getDescription());
		this.agentConnection = agentConnection;

	}

	@Override
	public boolean spawnSources(final Marshaller dataMarshaller) {
		// The result of startSession drives the alive flag, the branch taken below and the return
		// value, so a failed start adds no sources.
		final boolean connected = agentConnection.startSession();
		this.isConnectionAlive = connected;
		this.hasToldAboutConnection = false;

		if( connected ){
			// Each map is only fetched and dumped when FINE tracing is on, so normal runs skip
			// building these strings.
			if( TRACE.isLoggable(Level.FINE)){
				TRACE.fine( "spawnSources connecting" );
			}
			final HealthCenterMBean proxy = agentConnection.getProxy();
			final List<Map<String,String>> liveSourceData = proxy.getLiveSourceDetails();

			// A null list adds no sources, yet the status below still reports a successful
			// connection.
			if (liveSourceData != null){
				for (int i = 0; i < liveSourceData.size(); i++) {
					if( TRACE.isLoggable(Level.FINE)){
						final Map<String,String> element = liveSourceData.get(i);
						TRACE.fine( "spawnSource iteration " + (i+1) + " of " + liveSourceData.size());

						for( final Map.Entry<String, String> entry : element.entrySet()){
							TRACE.fine( "spawnSource " + entry.getKey() + " = " + entry.getValue());
						}
					}
					// Every source gets the whole list plus its own index i, so with three maps
					// the marshaller receives six sources: three data sources and three
					// configuration sources.
					final JmxSourceImpl source = new JmxSourceImpl( proxy, i, agentConnection.getSessionId(), this, liveSourceData, dataMarshaller );
					dataMarshaller.addSource( source );
					dataMarshaller.addSource(source.spawnConfigurationSource());
				}
			}

			final String attempting = Messages.getString( "AgentConnection.connected.to" ); //$NON-NLS-1$
			final String connectionMessage = MessageFormat.format( attempting, getDetails());
			if( TRACE.isLoggable(Level.FINE)){
				TRACE.fine( "Sources spawned. " + connectionMessage );
			}
			StatusManager.setSources( connectionMessage );

		}else{
			// On failure no sources are created; only the failure status is set and false is
			// returned.
			final String failureMessage = Messages.getString( "AgentConnection.connection.failed" ); //$NON-NLS-1$
			final String connectionMessage = MessageFormat.format( failureMessage, getDetails());
			StatusManager.setSources( connectionMessage );
		}
		return connected;
	}

	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.JMX;
	}

	public JMXAgentConnection getAgentConnection() {
		return agentConnection;
	}

	/**
	 * Empty body, so isConnectionAlive keeps whatever value spawnSources last gave it.
	 */
	@Override
	public void destroyConnection() {
	}

}
