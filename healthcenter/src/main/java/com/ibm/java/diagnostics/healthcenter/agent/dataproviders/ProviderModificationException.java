package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

/**
 * Thrown when a data provider cannot apply a modify command.
 */
public class ProviderModificationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProviderModificationException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message becomes the cause's toString.
	 */
	public ProviderModificationException(Throwable cause) {
		super(cause);
	}
}
