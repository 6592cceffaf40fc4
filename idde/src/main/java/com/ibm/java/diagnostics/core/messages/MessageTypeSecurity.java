package com.ibm.java.diagnostics.core.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class to store and retrieve localised message strings from the security message bundle
 * 
 * @see MessageLocator
 * 
 */
public enum MessageTypeSecurity {

	//@formatter:off
	ERROR_ALREADY_INITIALISED,
	ERROR_SETTING_SECURE_CREDENTIALS,
	ERROR_INVALID_TOKEN_LENGTH,
	ERROR_INITIALISING_SSL;
	//@formatter:on

	/**
	 * Name of the resource bundle to fetch strings from
	 */
	private final static String bundleName = "com.ibm.java.diagnostics.core.messages.security";

	/**
	 * Loaded at class initialisation; a missing bundle stops the enum from initialising.
	 */
	private final static ResourceBundle resource = ResourceBundle.getBundle(bundleName);

	/**
	 * Get the message in the default locale
	 * 
	 * @return Message text
	 */
	public String getMessage() {
		try {
			// The constant's name is the lookup key in the security bundle.
			return resource.getString(this.name());
		}
		catch (MissingResourceException e) {
			// A missing key yields the bracketed constant name instead of an exception.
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
		return MessageFormat.format(getMessage(), arguments);
	}

}
