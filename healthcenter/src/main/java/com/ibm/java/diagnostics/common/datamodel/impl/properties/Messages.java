/*
 * Looks up localized strings by key in one resource bundle loaded at class initialization.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.properties;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.common.datamodel.impl.properties.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!' marks rather than throwing.
			return '!' + key + '!';
		}
	}
}
