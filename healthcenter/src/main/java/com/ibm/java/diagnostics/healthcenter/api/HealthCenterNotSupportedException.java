/*
 * Signals that the connected agent lacks a requested function; the no-argument constructor
 * supplies a fixed upgrade message, and the other constructor takes a caller's own message.
 */
package com.ibm.java.diagnostics.healthcenter.api;

public class HealthCenterNotSupportedException extends HealthCenterException {

	private static final long serialVersionUID = 1L;
	
	private static String AGENT_DOES_NOT_SUPPORT_FUNCTION = "The connected agent does not support this function, please upgrade to the latest version.";

	public HealthCenterNotSupportedException(String message) {
		super(message);
	}
	
	public HealthCenterNotSupportedException() {
		super(AGENT_DOES_NOT_SUPPORT_FUNCTION);
	}

}
