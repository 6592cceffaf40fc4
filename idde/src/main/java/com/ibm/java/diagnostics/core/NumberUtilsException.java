package com.ibm.java.diagnostics.core;

/**
 * Exception for when {@linkplain NumberUtils} fails to convert a string into a number.
 * 
 *
 */
public class NumberUtilsException extends Exception {

	private static final long serialVersionUID = -3022705527007483625L;

	/**
	 * Passes a message to the parent
	 * @see Exception
	 */
	public NumberUtilsException(String msg, Throwable cause) {
		// Keeps the cause so the original parse failure stays in the stack trace.
		super(msg, cause);
	}
	/**
	 * 
	 * @see Exception
	 */
	public NumberUtilsException() {
		super();
	}
	/**
	 * 
	 * @see Exception
	 */
	public NumberUtilsException(String msg) {
		super(msg);
	}
	/**
	 * 
	 * @see Exception
	 */
	public NumberUtilsException(Throwable cause) {
		super(cause);
	}
}
