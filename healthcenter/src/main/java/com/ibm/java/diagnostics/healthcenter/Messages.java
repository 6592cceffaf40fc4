/*
 * Looks up localized strings in a resource bundle loaded once, at class init. A missing key does
 * not throw; it returns the key wrapped in exclamation marks, for example "!JVMLabels.cpu!".
 */
package com.ibm.java.diagnostics.healthcenter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return new StringBuilder(String.valueOf('!')).append(key).append('!')
					.toString();
		}
	}
}
