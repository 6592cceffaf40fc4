package com.ibm.java.diagnostics.core.messages;

import java.util.Locale;

/**
 * Class to store and retrieve localised message strings from the services message bundle
 * 
 * @see MessageLocator
 * 
 */
public enum MessageTypeServices {

	//@formatter:off
	ERROR_XML_PROCESSING;
	//@formatter:on
	
	private static final MessageLocator messageLocator = new MessageLocator("com.ibm.java.diagnostics.core.messages.services");

	/**
	 * Get the message in the default locale
	 * 
	 * @return Message text
	 */
	public String getMessage() {
		// Uses the shared MessageLocator, which returns a bracketed name for a missing key.
		return messageLocator.getMessage(this.name());
	}
	
	/**
	 * Get the formatted message in the default locale
	 * 
	 * @param arguments Arguments to apply to message
	 * @return Formatted message text
	 */
	public String getMessage(Object... arguments) {
		return messageLocator.getMessage(this.name(), arguments);
	}
	
	/**
	 * Get the message in the specified locale
	 * 
	 * @param locale Locale to translate to
	 * @return Translated message text
	 */
	public String getMessage(Locale locale) {
		// Bundles for other locales are loaded on first use and cached by the locator.
		return messageLocator.getMessage(this.name(), locale);
	}
	
	/**
	 * Get the formatted message in the specified locale
	 * 
	 * @param locale Locale to translate into
	 * @param arguments Arguments to apply to message
	 * @return Translated and formatted message text
	 */
	public String getMessage(Locale locale, Object... arguments) {
		// Formatting happens after the locale lookup, so the pattern comes from the requested
		// locale's bundle.
		return messageLocator.getMessage(this.name(), locale, arguments);
	}
	
}
