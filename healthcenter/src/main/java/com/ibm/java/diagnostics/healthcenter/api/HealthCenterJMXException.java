/*
 * Checked exception for JMX failures that carries only a message and can be caught as
 * HealthCenterException.
 */
package com.ibm.java.diagnostics.healthcenter.api;

public class HealthCenterJMXException extends HealthCenterException {

	
	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 1L;

	
	public HealthCenterJMXException(String message) {
		super(message);
	}

}
