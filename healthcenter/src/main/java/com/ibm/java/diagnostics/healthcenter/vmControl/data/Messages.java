/*
 * Looks up this package's localized strings in one resource bundle, loaded once when the class
 * initializes.
 */
package com.ibm.java.diagnostics.healthcenter.vmControl.data;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.vmControl.data.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked rather than throwing, e.g. "title" gives "!title!".
			return '!' + key + '!';
		}
	}
}
