/*
 * Looks up this package's localised strings in a resource bundle that is loaded once, when the
 * class initialises.
 */
package com.ibm.java.diagnostics.healthcenter.environment.data;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.environment.data.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked rather than throwing an exception: "x" returns
			// "!x!".
			return '!' + key + '!';
		}
	}
}
