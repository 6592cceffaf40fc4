/*
 * Connects to an agent over JMX and registers, with the given marshaller, a source plus its
 * configuration source for each live source the agent reports. spawnSources starts the session,
 * copies its result into the inherited isConnectionAlive flag, and posts a connected or failed
 * status either way. destroyConnection does nothing here.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.JmxSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.text.MessageFormat;
import java.util.List;

/**
 * Class representing the actual data flowing into the JMX connection sources.
 */
public class JMXConnectionDataImpl extends ConnectionDataImpl {

	private final JMXAgentConnection agentConnection;

	public JMXConnectionDataImpl(JMXAgentConnection agentConnection) {
		super(agentConnection.getDescription());
		this.agentConnection = agentConnection;
	}

	/**
	 * Starts a session with the agent and adds a source and its configuration
	 * source to the marshaller for each live source the agent reports.
	 */
	public boolean spawnSources(Marshaller marshaller) {

		// This one result drives both the return value and isConnectionAlive, so a failed start
		// marks the connection dead and adds no sources.
		boolean initialized = agentConnection.startSession();
		isConnectionAlive = initialized;
		
		if (initialized) {
			HealthCenterMBean prox = agentConnection.getProxy();
			// A null list is skipped: the connection still reports connected and returns true, but
			// no sources are added.
			List details = prox.getLiveSourceDetails();
			if (details != null){
				for (int i = 0; i < details.size(); i++) {
					// Each source receives the whole details list and its position i, and its
					// configuration source is added straight after it.
					JmxSourceImpl source = new JmxSourceImpl(prox, i, agentConnection.getSessionId(), this, details, marshaller);
					marshaller.addSource(source);
			
					marshaller.addSource(source.spawnConfigurationSource());
				}
			}
			StatusManager.setSources(MessageFormat.format(Messages.getString("AgentConnection.connected.to"), getDetails())); //$NON-NLS-1$
		}else{
			StatusManager.setSources(MessageFormat.format(Messages.getString("AgentConnection.connection.failed"), getDetails())); //$NON-NLS-1$
		}

		return initialized;
	}

	public void destroyConnection() {

	}

	public ConnectionType getConnectionType() {
		return ConnectionType.JMX;
	}

	public JMXAgentConnection getAgentConnection() {
		return agentConnection;
	}
}
