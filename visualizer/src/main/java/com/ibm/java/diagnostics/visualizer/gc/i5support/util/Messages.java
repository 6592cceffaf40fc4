/*
 * Looks up strings by key in this package's messages bundle, falling back to the default
 * extensions' Messages when the key is absent there.
 */
package com.ibm.java.diagnostics.visualizer.gc.i5support.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.visualizer.gc.i5support.util.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Only a missing key reaches this fallback.
			return com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages.getString(key);
		}
	}
}
