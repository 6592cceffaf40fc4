package com.ibm.java.diagnostics.healthcenter.integration.connectionHandler;

/**
 * Holds no state and declares no members beyond the empty constructor.
 */
public class ConnectionHandler {

	/**
	 * The constructor does nothing.
	 */
	public ConnectionHandler() {

	}

}
