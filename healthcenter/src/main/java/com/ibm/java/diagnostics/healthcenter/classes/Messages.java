package com.ibm.java.diagnostics.healthcenter.classes;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.classes.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Retrieves the string associated with the supplied key, and returns it. If no string is found, returns a string of the form 
	 * '!' + key + '!'
	 * 
	 * @param key
	 *            The message key.
	 * @return The message.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows up visibly in the UI as !key! rather than failing.
			return '!' + key + '!';
		}
	}
}
