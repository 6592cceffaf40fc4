/*
 * Loads the dumps message bundle once, when the class is initialised. getString returns a key's
 * text, or the key wrapped in exclamation marks, such as "!dump.error!", when the key is missing.
 */
package com.ibm.java.diagnostics.healthcenter.dumps;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized strings for the dumps package.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.dumps.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
