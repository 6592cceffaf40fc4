package com.ibm.java.diagnostics.core.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * Class to store and retrieve localised message strings from the general message bundle
 * 
 * @see MessageLocator
 * 
 */
public enum MessageTypeGeneral {

	//@formatter:off
	ERROR_XML_ANNOTATION,
	ERROR,
	ERROR_SEE_LOG;
	//@formatter:on
	
	private static final MessageLocator messageLocator = new MessageLocator("com.ibm.java.diagnostics.core.messages.general");

	/**
	 * Get the message in the default locale
	 * 
	 * @return Message text
	 */
	public String getMessage() {
		try {
			// MessageLocator already turns a missing key into a bracketed name, so this catch only
			// covers exceptions it lets through.
			return messageLocator.getMessage(this.name());
		}
		catch (MissingResourceException e) {
			return '[' + this.name() + ']';
		}
	}
	
	/**
	 * Get the formatted message in the default locale
	 * 
	 * @param arguments Arguments to apply to message
	 * @return Formatted message text
	 */
	public String getMessage(Object... arguments) {
		// Formatting applies to the bracketed placeholder as well when the key is missing.
		return MessageFormat.format(getMessage(), arguments);
	}
	
}
