package com.ibm.java.diagnostics.visualizer.coredisplayers.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to the messages of this package.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.visualizer.coredisplayers.util.messages"; //$NON-NLS-1$

	/**
	 * This runs at class initialisation. A missing bundle makes the class fail to load instead of
	 * yielding "!key!" strings.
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

	/**
	 * Returns the string for the key with the arguments put in its {n} places.
	 */
	public static String getString(String key, Object[] arguments) {
		// MessageFormat treats single quotes in the text as escapes.
		return MessageFormat.format(getString(key), arguments);
	}
}
