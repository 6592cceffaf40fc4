/*
 * A checked exception built from a message, a cause or both, each passed unchanged to Exception's
 * matching constructor.
 */
package com.ibm.java.diagnostics.core.security;

/**
 * Encryption or decryption could not be done.
 */
public class SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecurityException(String message) {
		super(message);
	}

	public SecurityException(Throwable cause) {
		super(cause);
	}

	public SecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
