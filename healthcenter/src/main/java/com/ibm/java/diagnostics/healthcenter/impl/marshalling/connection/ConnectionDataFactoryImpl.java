package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.connection.HealthCenterConnectionException;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnectionManager;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.JMXConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.LocalConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MQTTConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.mqtt.MQTTAgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.mqtt.MQTTAgentConnectionManager;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.marshalling.ConnectionDataFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Factory class for instantiating ConnectionData for use by the Marshaller
 * 
 */
public class ConnectionDataFactoryImpl implements ConnectionDataFactory {

	public ConnectionDataBuilder createConnectionData() {
		return new LocalConnectionDataImpl();
	}
	
	@Override
	public ConnectionDataBuilder createConnectionData(File sourceFile) {
		ConnectionDataImpl result = null;
		// Zip detection is attempted first; anything that cannot be opened as a zip, including a
		// missing or unreadable file, falls back to plain file connection data.
		if(isZipFile(sourceFile)) {
			result = new ZipFileConnectionDataImpl(sourceFile);
		} else {
			result = new FileConnectionDataImpl(sourceFile);
		}
		return result;
	}
	
	/**
	 * Returns true only when ZipFile can open the file; any IOException means "not a zip". The
	 * handle is closed immediately, since only the probe result is kept.
	 */
	private boolean isZipFile(File sourceFile) {
		ZipFile zipped = null;
		boolean result = false;
		try{
			zipped = new ZipFile(sourceFile);
			result = true;
		} catch(IOException e) {
			//Do nothing, indicate the file is not a zip file
		} finally {
			if(zipped != null) {
				try {
					zipped.close();
				} catch (IOException e) {
					//Do nothing
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Throws if the agent connection cannot be obtained; the returned builder holds the agent
	 * connection, so it is not closed here. Over MQTT it takes the first agent that answers the
	 * broker's search (none: the null agent fails as a NullPointerException).
	 */
	public ConnectionDataBuilder createConnectionData(ConnectionProperties properties) throws HealthCenterConnectionException {
		if (ConnectionType.MQTT.equals(properties.getConnectionType())) {
			List<AgentConnection> agents = new MQTTAgentConnectionManager(properties).getHealthCenterAgentsForPort(properties.getPort(), 1);
			return new MQTTConnectionDataImpl(agents.isEmpty() ? null : (MQTTAgentConnection) agents.get(0), properties);
		}
		JMXAgentConnectionManager connectionManager = new JMXAgentConnectionManager(properties);
		@SuppressWarnings("resource")
		JMXAgentConnection agent = (JMXAgentConnection) connectionManager.getHealthCenterAgent();
		return new JMXConnectionDataImpl(agent);
	}

	/**
	 * Connects to the named agent, over MQTT when the properties ask for it, else over JMX.
	 */
	public ConnectionDataBuilder createConnectionData(ConnectionProperties properties, String agentName) throws HealthCenterConnectionException {
		if (ConnectionType.MQTT.equals(properties.getConnectionType())) {
			MQTTAgentConnectionManager connectionManager = new MQTTAgentConnectionManager(properties);
			MQTTAgentConnection agent = (MQTTAgentConnection) connectionManager.getHealthCenterAgent(agentName);
			return new MQTTConnectionDataImpl(agent, properties);
		}
		JMXAgentConnectionManager connectionManager = new JMXAgentConnectionManager(properties);
		JMXAgentConnection agent = (JMXAgentConnection) connectionManager.getHealthCenterAgent(agentName);
		return new JMXConnectionDataImpl(agent);
	}
}
