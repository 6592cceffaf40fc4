/*
 * Looks up localized text from the package message bundle, which is loaded once when the class
 * initializes.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
//CHECKSTYLE:OFF
	private static final String BUNDLE_NAME =
		"com.ibm.java.diagnostics.common.datamodel.impl.data.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);
//CHECKSTYLE:ON
	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key in exclamation marks, for example "!foo!", instead of
			// an exception.
			return '!' + key + '!';
		}
	}
}
