package com.ibm.java.diagnostics.visualizer.gui.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to the translated messages of this package.
 */
public class Messages {

	/**
	 * Name of the resource bundle from which messages are drawn
	 */
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.visualizer.gui.util.messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialisation; a missing bundle makes class loading fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * Not instantiable.
	 */
	private Messages() {
	}

	/**
	 * Returns the string in this resource bundle stipulated by the given key
	 *
	 * @param key
	 *            the key for the string
	 * @return the translated version of this key, or the key enclosed in '!'
	 *         if it is missing
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as !key!, so gaps in the translations show up in the UI
			// rather than throwing.
			return new StringBuilder(String.valueOf('!')).append(key)
					.append('!').toString();
		}
	}
}
