/*
 * Stub connection manager whose getHealthCenterAgent always returns null and never throws,
 * offering no agent connection.
 */
package com.ibm.java.diagnostics.healthcenter.impl.mqtt;

import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.connection.AgentConnectionManager;
import com.ibm.java.diagnostics.healthcenter.connection.HealthCenterConnectionException;

public class MQTTAgentConnectionManager implements AgentConnectionManager {

	@Override
	public AgentConnection getHealthCenterAgent() throws HealthCenterConnectionException {
		return null;
	}



}
