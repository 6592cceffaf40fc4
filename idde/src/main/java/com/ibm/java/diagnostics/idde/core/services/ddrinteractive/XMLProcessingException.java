package com.ibm.java.diagnostics.idde.core.services.ddrinteractive;

import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;

import java.io.IOException;

/**
 * Exception Thrown while processing the XML returned from the
 * DDR server. 
 * Essentially it's an IOException with an SDK message
 * 
 */
public class XMLProcessingException extends IOException {
	
	private static final long serialVersionUID = 447584120598644864L;

	public XMLProcessingException() {
		super();
	}

	public XMLProcessingException(String msg) {
		super(msg);
	}
	
	/**
	 * IOException has no (String, Throwable) constructor before Java 6, so the cause is attached
	 * through initCause.
	 */
	public XMLProcessingException(String msg, Throwable cause) {
		super(msg);
		this.initCause(cause);
	}
	
	/**
	 * Ignores the cause's own message and uses the fixed XML-processing error text, keeping the
	 * cause only for chaining.
	 */
	public XMLProcessingException(Throwable cause) {
		
		super(MessageTypeServices.ERROR_XML_PROCESSING.getMessage());
		this.initCause(cause);
	}
}
