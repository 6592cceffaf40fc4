/*
 * Connects to a Health Center agent through a JMXAgentConnection and turns the live source list
 * the agent reports into marshaller sources. spawnSources starts a session, records whether it
 * succeeded in the inherited connection-state flags, and for each reported source registers a
 * JmxSourceImpl plus the configuration source it spawns, then posts a connected or failed status
 * message. The connection object is supplied at construction and never replaced.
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

/**
 * This class holds the connection data for a JMX agent connection
 *
 */
public class JMXConnectionDataImpl extends ConnectionDataImpl {

	private final JMXAgentConnection agentConnection;

	private static final Logger TRACE = LogFactory.getTrace(JMXConnectionDataImpl.class);

	public JMXConnectionDataImpl(JMXAgentConnection agentConnection) {
		super(agentConnection.getDescription());
		this.agentConnection = agentConnection;
	}

	@Override
	public boolean spawnSources(Marshaller marshaller) {
		
		boolean connected = agentConnection.startSession();
		// The outcome of startSession becomes the connection state, and hasToldAboutConnection is
		// reset on every attempt, whether it connected or not.
		isConnectionAlive = connected;
		hasToldAboutConnection = false;
		
		if (connected) {
			if ( TRACE.isLoggable(Level.FINE)) TRACE.fine("spawnSources connecting"); //$NON-NLS-1$
			// The proxy and session id come from the same agentConnection after startSession, so
			// all sources created below share that session.
			HealthCenterMBean proxy = agentConnection.getProxy();
			List<Map<String, String>> liveSourceData = proxy.getLiveSourceDetails();
			if (liveSourceData != null) {
				// Each source is identified by its index i into liveSourceData, which is also
				// passed whole to the source; a list of n entries adds 2n sources to the
				// marshaller, and a null list adds none but still reports connected.
				for(int i=0; i< liveSourceData.size(); i++) {
					// The per-entry details are walked only when FINE tracing is on.
					if (TRACE.isLoggable(Level.FINE)) {
						Map<String,String> element = liveSourceData.get(i);
						TRACE.fine("spawnSource iteration " + (i+1) + " of " + liveSourceData.size()); //$NON-NLS-1$ //$NON-NLS-2$
						for(Map.Entry<String, String> entry : element.entrySet()){
							TRACE.fine("spawnSource " + entry.getKey() + " = " + entry.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					JmxSourceImpl source = new JmxSourceImpl(proxy, i, agentConnection.getSessionId(), this, liveSourceData, marshaller);
					marshaller.addSource(source);
					marshaller.addSource(source.spawnConfigurationSource());
				}
			}
			String template = Messages.getString("AgentConnection.connected.to"); //$NON-NLS-1$
			String connectionMessage = MessageFormat.format(template, new Object[] { getDetails() });
			if ( TRACE.isLoggable(Level.FINE)) TRACE.fine("Sources spawned. " + connectionMessage); //$NON-NLS-1$
			StatusManager.setSources(connectionMessage);
		} else {
			String template = Messages.getString("AgentConnection.connection.failed"); //$NON-NLS-1$
			String connectionMessage = MessageFormat.format(template, new Object[] { getDetails() });
			StatusManager.setSources(connectionMessage);
		}
		return connected;
	}

	/**
	 * Nothing is released here and isConnectionAlive is left as it is.
	 */
	@Override
	public void destroyConnection() {
		// no resource to clean up
	}

	public ConnectionType getConnectionType() {
		return ConnectionType.JMX;
	}

	public JMXAgentConnection getAgentConnection() {
		return agentConnection;
	}
}
