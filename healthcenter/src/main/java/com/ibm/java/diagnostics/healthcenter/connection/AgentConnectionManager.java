package com.ibm.java.diagnostics.healthcenter.connection;

import java.util.List;

import java.util.Collections;

public interface AgentConnectionManager {

	public AgentConnection getHealthCenterAgent() throws HealthCenterConnectionException;

	public AgentConnection getHealthCenterAgentForPort(int port) throws HealthCenterConnectionException;

	public AgentConnection getHealthCenterAgent(String agentID) throws HealthCenterConnectionException;

	/**
	 * @return up to numberOfAgentsRequired agents on the port; a transport with one agent per
	 *         port gives that one
	 */
	public default List<AgentConnection> getHealthCenterAgentsForPort(int port, int numberOfAgentsRequired) throws HealthCenterConnectionException {
		return Collections.singletonList(getHealthCenterAgentForPort(port));
	}
}
