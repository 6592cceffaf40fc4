/*
 * Holds what is known about one probed agent endpoint: host, port, an optional HealthCenterMBean
 * proxy, and flags the prober sets for security, likely SSL and credential correctness. The
 * constructor asks the proxy once whether clients are already connected. startSession then
 * requests a session id, which stays -1 until that call succeeds. A null proxy marks an endpoint
 * that answered but cannot be used, so isAbleToConnect and startSession both return false.
 */
package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;

import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;

/**
 * Contains all the properties necessary to connect or display a valid
 * connection
 */
public class AgentConnection {

	private static final String HOST_COLON_PORT = Messages
			.getString("AgentConnection.host.colon.port"); //$NON-NLS-1$
	private static final int UNSET = -1;

	private final HealthCenterMBean healthCenterMbean;
	private int sessionId = UNSET;
	private final int port;

	private boolean isAgentAlreadyInUse;

	private Object hostName;

	private boolean isSecurityEnabled;

	private String connectionMessage = null;

	private boolean isSSLProbablyUsed;

	/**
	 * Starts true; the prober clears it only when a retry with the supplied credentials is
	 * refused.
	 */
	private boolean isCredentialsCorrect = true;

	public AgentConnection(String host, final int port,
			final HealthCenterMBean healthCenterMBean) {
		hostName = host;
		this.port = port;
		healthCenterMbean = healthCenterMBean;
		if (healthCenterMBean != null) {
			try {
				// An UndeclaredThrowableException from the proxy call counts as "not in use"
				// rather than failing construction; other runtime exceptions still propagate.
				isAgentAlreadyInUse = healthCenterMbean.isClientsConnected();
			} catch (UndeclaredThrowableException e) {
				isAgentAlreadyInUse = false;
			}
		} else {
			isAgentAlreadyInUse = false;
		}
	}

	public int getPortNumber() {
		return port;
	}

	public void setConnectionMessage(String message) {
		connectionMessage = message;
	}

	public String getConnectionMessage() {
		return connectionMessage;
	}

	public void setSecurityEnabled(boolean enabled) {
		isSecurityEnabled = enabled;
	}

	public boolean isSecurityEnabled() {
		return isSecurityEnabled;
	}

	public void setSSLProbablyUsed(boolean enabled) {
		isSSLProbablyUsed = enabled;
	}

	public boolean isSSLProbablyUsed() {
		return isSSLProbablyUsed;
	}

	public boolean isAgentAlreadyInUse() {
		return isAgentAlreadyInUse;
	}

	public Object getHostname() {
		return hostName;
	}

	public HealthCenterMBean getProxy() {
		return healthCenterMbean;
	}

	public String getDescription() {
		// The port goes in as a string so MessageFormat applies no digit grouping, e.g. 12345
		// shows as "12345", not "12,345".
		return MessageFormat.format(HOST_COLON_PORT, hostName,
				Integer.toString(port));
	}

	public boolean startSession() {
		boolean isConnected = false;
		HealthCenterMBean proxy = getProxy();
		if (proxy != null) {
			try {
				sessionId = proxy.startSession();
				isConnected = true;
			} catch (Exception e) {
				isConnected = false;
			}
		} else {
			Messages.getString("AgentConnection.null.proxy"); //$NON-NLS-1$
		}
		return isConnected;
	}

	public int getSessionId() {
		return sessionId;
	}

	public boolean isAbleToConnect() {
		if (getProxy() != null) {
			return true;
		}
		return false;
	}

	public boolean isCredentialsCorrect() {
		return isCredentialsCorrect;
	}

	public void setIsCredentialsCorrect(boolean value) {
		isCredentialsCorrect = value;
	}

}
