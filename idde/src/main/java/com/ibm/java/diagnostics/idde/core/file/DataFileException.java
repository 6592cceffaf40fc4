package com.ibm.java.diagnostics.idde.core.file;

/**
 * Checked exception for failures reading or handling a data file.
 */
public class DataFileException extends Exception {
	private static final long serialVersionUID = -3636046821902266042L;

	/**
	 * Default Constructor
	 */
	public DataFileException() {
		super();
	}

	/**
	 * Constructor
	 * @param message
	 */
	public DataFileException(String message) {
		super(message);
	}
	
	/**
	 * Constructor
	 * @param cause
	 */
	public DataFileException(Throwable cause) {
		// Keeps the underlying exception as the cause so its stack trace is preserved.
		super(cause);
	}
	
	/**
	 * Constructor
	 * @param message
	 * @param cause
	 */
	public DataFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
