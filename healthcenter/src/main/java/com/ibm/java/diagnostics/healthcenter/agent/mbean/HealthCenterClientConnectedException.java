package com.ibm.java.diagnostics.healthcenter.agent.mbean;

/**
 * Thrown to a client whose session is no longer the agent's current one, because another
 * client has started a newer session.
 */
public class HealthCenterClientConnectedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the message is carried, so callers tell this case apart by the exception type.
	 */
	public HealthCenterClientConnectedException(String message) {
		super(message);
	}
}
