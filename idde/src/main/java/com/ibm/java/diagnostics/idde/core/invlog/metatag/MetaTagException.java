package com.ibm.java.diagnostics.idde.core.invlog.metatag;

/**
 * Generic exception for MetaTag creation and parsing failures.
 * 
 */
public class MetaTagException extends Exception {
	/**
	 * Thrown when a tag cannot be built from its source, such as failed artifact parsing.
	 */
	private static final long serialVersionUID = -6582792154570635688L;

	/**
	 * Default Constructor
	 */
	public MetaTagException() {
		super();
	}

	/**
	 * Constructor
	 * @param message
	 */
	public MetaTagException(String message) {
		super(message);
	}
	
	/**
	 * Constructor
	 * @param cause
	 */
	public MetaTagException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Constructor
	 * @param message
	 * @param cause
	 */
	public MetaTagException(String message, Throwable cause) {
		super(message, cause);
	}

}
