/*
 * Checked exception for SSL failures that carries only a message and can be caught as
 * HealthCenterException.
 */
package com.ibm.java.diagnostics.healthcenter.api;

public class HealthCenterSSLException extends HealthCenterException {

	/**
	 * For serialisation
	 */
	private static final long serialVersionUID = 1L;

	public HealthCenterSSLException(String message) {
		super(message);
	}

}
