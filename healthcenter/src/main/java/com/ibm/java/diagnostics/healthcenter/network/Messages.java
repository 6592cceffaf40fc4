/*
 * Looks up localized network text from one resource bundle, loaded once when the class is first
 * used.
 */
package com.ibm.java.diagnostics.healthcenter.network;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.network.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives, for example, !Network.port! instead of an exception.
			return '!' + key + '!';
		}
	}
}
