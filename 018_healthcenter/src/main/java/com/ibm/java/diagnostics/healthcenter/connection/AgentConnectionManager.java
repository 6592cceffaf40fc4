package com.ibm.java.diagnostics.healthcenter.connection;

public interface AgentConnectionManager {

	public AgentConnection getHealthCenterAgent();

	public AgentConnection getHealthCenterAgentForPort(int port);

	public AgentConnection getHealthCenterAgent(String agentID);
}
