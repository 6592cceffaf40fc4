/*
 * Each constant's name is its key in the bundle, which is loaded once when the class initializes.
 * getMessage returns the bundle text, or the name in brackets, such as [LOG_ENCRYPTION_ON], when
 * the key is missing. The varargs form fills placeholders with MessageFormat.
 */
package com.ibm.java.diagnostics.idde.actions;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum Messages {
	LOG_ENCRYPTION_ON,
	LOG_ENCRYPTION_OFF;

	private static final String	BUNDLE_NAME	= "com.ibm.java.diagnostics.idde.actions.messages";
	private static final ResourceBundle		resource;

	static {
		resource = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	public String getMessage() {
		try {
			return resource.getString(name());
		} catch (MissingResourceException e) {
			return new StringBuilder().append('[').append(name()).append(']').toString();
		}
	}

	public String getMessage(Object... arguments) {
		return MessageFormat.format(getMessage(), arguments);
	}
}
