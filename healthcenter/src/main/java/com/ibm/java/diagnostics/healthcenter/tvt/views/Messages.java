/*
 * Looks up display strings in a resource bundle loaded once, when the class initialises; a key
 * missing from the bundle comes back wrapped in exclamation marks instead of throwing, so key "a"
 * gives "!a!".
 */
package com.ibm.java.diagnostics.healthcenter.tvt.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.tvt.views.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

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
