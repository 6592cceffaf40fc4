package com.ibm.java.diagnostics.visualizer.impl.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to the messages of this package.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.visualizer.impl.util.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initialises, so a missing bundle fails class initialisation
	 * rather than a single lookup.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the string for the key, or the key enclosed in '!' if it is missing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
