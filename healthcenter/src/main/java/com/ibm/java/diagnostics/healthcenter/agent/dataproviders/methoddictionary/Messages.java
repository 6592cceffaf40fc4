/*
 * Looks up localized message strings by key in one resource bundle, which is loaded when the class
 * initializes.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.methoddictionary;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.agent.dataproviders.methoddictionary.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, such as "!abc!", instead of
			// an exception.
			return '!' + key + '!';
		}
	}
}
