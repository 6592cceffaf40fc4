/*
 * Looks up text for the threads package in a resource bundle that is loaded once, when the class
 * is initialised.
 */
package com.ibm.java.diagnostics.healthcenter.threads.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.threads.util.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, so the key "foo" shows as
			// "!foo!" instead of throwing.
			return '!' + key + '!';
		}
	}
}
