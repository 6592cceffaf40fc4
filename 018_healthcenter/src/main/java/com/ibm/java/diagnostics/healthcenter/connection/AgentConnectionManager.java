package com.ibm.java.diagnostics.healthcenter.connection;
import java.util.List;

public interface AgentConnectionManager {

	public AgentConnection getHealthCenterAgent();

	public AgentConnection getHealthCenterAgentForPort(int port);

	public List<AgentConnection> getHealthCenterAgentsForPort(int port, int numberOfAgentsRequired);

	public AgentConnection getHealthCenterAgent(String agentID);
}
