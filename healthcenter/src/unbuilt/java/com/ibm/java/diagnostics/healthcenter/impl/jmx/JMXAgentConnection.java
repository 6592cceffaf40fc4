/*
 * Holds one JMX agent connection: host, port and a HealthCenterMBean proxy that may be null. The
 * constructor asks the proxy once whether clients are already connected, startSession obtains a
 * session id from the proxy, and isEqual matches connections by type, host and port.
 */
package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.AgentConnectionImpl;

import java.lang.reflect.UndeclaredThrowableException;

public class JMXAgentConnection extends AgentConnectionImpl {

	private static final int UNSET = -1;
	private final HealthCenterMBean healthCenterMbean;
	/**
	 * Stays -1 until a startSession call succeeds, so getSessionId returns -1 before that.
	 */
	private int sessionId = UNSET;
	
	public JMXAgentConnection(String host, int port, HealthCenterMBean healthCenterMBean) {
		super();
		this.hostName = host;
		this.port = port;
		this.healthCenterMbean = healthCenterMBean;
		// Ask the agent whether clients are connected; a failing call counts as not in use

		if (healthCenterMBean != null) {
			try {
				// Only UndeclaredThrowableException is caught here; any other runtime exception
				// from the proxy escapes the constructor.
				isAgentAlreadyInUse = healthCenterMbean.isClientsConnected();
			} catch (UndeclaredThrowableException e) {
				isAgentAlreadyInUse = false;
			}
		} else {
			isAgentAlreadyInUse = false;
		}
	}

	public HealthCenterMBean getProxy() {
		return healthCenterMbean;
	}
	
	@Override
	public boolean startSession() {
		// Attempt to start a session with the agent
		boolean isConnected = false;

		HealthCenterMBean proxy = getProxy();
		// With a null proxy no session can start and false is returned.
		if (proxy != null) {
			try {
				// On any exception sessionId keeps its previous value and false is returned.
				sessionId = proxy.startSession();
				isConnected = true;
			} catch (Exception e) {
				isConnected = false;
			}
		}
		return isConnected;
	}

	public int getSessionId() {
		return sessionId;
	}
	
	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.JMX;
	}

	@Override
	public boolean isEqual(AgentConnection agentConnection) {
		// Only another JMXAgentConnection can match; host names are compared with equals and ports
		// by value.
		if (agentConnection instanceof JMXAgentConnection && this.hostName.equals(agentConnection.getHostname())
				&& this.port == agentConnection.getPortNumber()) {
			return true;
		}
		return false;
	}
}
