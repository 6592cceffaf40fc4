/*
 * Looks up the parser package's localised strings in a resource bundle that is loaded once at
 * class initialisation.
 */
package com.ibm.java.diagnostics.healthcenter.environment.parser;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.environment.parser.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Unknown keys return a visible marker instead of throwing an exception: "x" gives
			// "!x!".
			return '!' + key + '!';
		}
	}
}
