package com.ibm.java.diagnostics.common.datamodel.impl.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messaging class, which retrieves the externalized messages
 * based on the current locale of the system.
 * 
 *
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.common.datamodel.impl.preferences.messages";	//$NON-NLS-1$

	/**
	 * The bundle is loaded once, when the class initialises. If it is absent, that initialisation
	 * fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {}

	/**
	 * Obtain a string for the current locale.
	 * 
	 * @param key the message key to search for
	 * @return a String representing the message for the current locale
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!' instead of throwing, e.g. "title" gives
			// "!title!".
			return '!' + key + '!';
		}
	}
}
