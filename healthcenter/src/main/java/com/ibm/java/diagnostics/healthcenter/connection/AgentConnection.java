/*
 * One connection to a monitoring agent: its host, port and description, the security, SSL and
 * credential flags, whether the agent is already in use, and starting a session.
 */
package com.ibm.java.diagnostics.healthcenter.connection;

public interface AgentConnection {

	public String getDescription();

	public int getPortNumber();

	public void setSecurityEnabled(boolean securityOn);

	public boolean isSecurityEnabled();

	public void setSSLProbablyUsed(boolean usingSSL);

	public boolean isSSLProbablyUsed();

	public boolean isAgentAlreadyInUse();

	public String getHostname();

	public boolean isCredentialsCorrect();

	public void setIsCredentialsCorrect(boolean value);

	/**
	 * A separate method from equals, so hash-based collections and equals checks never use it.
	 */
	public boolean isEqual(AgentConnection agentConnection);

	public ConnectionType getConnectionType();

	public boolean startSession();

	/**
	 * @return the agent's own id where the transport names agents (MQTT), else null
	 */
	public default String getAgentID() {
		return null;
	}
}
