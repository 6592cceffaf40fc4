/*
 * A checked exception built from a message, a cause or both; each constructor passes them
 * unchanged to Exception.
 */
package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session;

/**
 * The server could not handle a request.
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerException(String message) {
		super(message);
	}

	public ServerException(Throwable cause) {
		super(cause);
	}

	public ServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
