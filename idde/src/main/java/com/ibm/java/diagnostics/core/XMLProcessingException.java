package com.ibm.java.diagnostics.core;

import com.ibm.java.diagnostics.core.messages.MessageTypeServices;

import java.io.IOException;

/**
 * Exception throw whenever an error occurs inline with XML data i.e. XPath
 */
public class XMLProcessingException extends IOException {
	
	/**
	 * Unique Id for versioning/serializable
	 */
	private static final long serialVersionUID = 447584120598644864L;

	/*
	 * Constructors
	 */
	
	public XMLProcessingException(){
		super();
	}
	
	public XMLProcessingException( String message ){
		super(message);
	}
	
	public XMLProcessingException(String message, Throwable cause){
		super(message);
		super.initCause(cause);
	}
	
	public XMLProcessingException(Throwable cause){
		// A fixed message from the services catalogue is used, so the cause's own message appears
		// only through getCause.
		super(MessageTypeServices.ERROR_XML_PROCESSING.getMessage());
		super.initCause(cause);
	}
	
}
