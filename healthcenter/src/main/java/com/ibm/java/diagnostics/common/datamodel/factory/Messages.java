/*
 * Looks up localized text for the factory package from its own resource bundle, loaded once at
 * class initialization.
 */
package com.ibm.java.diagnostics.common.datamodel.factory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.common.datamodel.factory.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
			ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks, e.g.
			// !DataFactory.could.not.instantiate!, instead of throwing MissingResourceException.
			return '!' + key + '!';
		}
	}
}
