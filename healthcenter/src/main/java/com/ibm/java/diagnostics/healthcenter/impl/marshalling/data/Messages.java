package com.ibm.java.diagnostics.healthcenter.impl.marshalling.data;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages
 * 
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the string associated with the given key.
	 * 
	 * @param key key
	 * @return value
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in '!' instead of an exception, which makes
			// untranslated text easy to spot.
			return '!' + key + '!';
		}
	}
}
