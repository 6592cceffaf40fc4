/*
 * Looks up localised menu strings in this package's messages bundle; a missing key comes back
 * wrapped in exclamation marks, so "foo" yields "!foo!" rather than an exception.
 */
package com.ibm.java.diagnostics.healthcenter.gui.menus;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.gui.menus.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
