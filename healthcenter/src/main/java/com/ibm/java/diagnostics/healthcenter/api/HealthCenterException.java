/*
 * Checked base exception for the API; the JMX, SSL and unsupported-function exceptions extend it,
 * so catching this type covers all of them.
 */
package com.ibm.java.diagnostics.healthcenter.api;

public class HealthCenterException extends Exception {

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 1L;

	public HealthCenterException() {
		super();
	}
	
	public HealthCenterException(String message) {
		super(message);
	}
	
	public HealthCenterException(Throwable cause) {
		super(cause);
	}
	
	public HealthCenterException(String message, Throwable cause) {
		super(message, cause);
	}

}
