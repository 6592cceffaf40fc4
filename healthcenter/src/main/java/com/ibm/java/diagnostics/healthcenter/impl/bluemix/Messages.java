/*
 * Resolves localized text by key from a single resource bundle, which is loaded once when the
 * class is first initialized.
 */
package com.ibm.java.diagnostics.healthcenter.impl.bluemix;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.impl.bluemix.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, so absent text shows up
			// on screen instead of throwing.
			return '!' + key + '!';
		}
	}
}
