/*
 * Looks up localized messages by key in one resource bundle loaded at class initialization.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.postprocessor.nodejs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.profiling.postprocessor.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {}
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks, not an exception.
			return '!' + key + '!';
		}
	}
	
}
