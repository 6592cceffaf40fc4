/*
 * Looks up profiling dictionary strings from a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.dictionary;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.profiling.dictionary.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is returned wrapped in exclamation marks, so key x gives "!x!".
			return '!' + key + '!';
		}
	}

}
