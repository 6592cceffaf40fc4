/*
 * Looks up localised view strings from one resource bundle, loaded once when the class is
 * initialised.
 */
package com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
		.getBundle(BUNDLE_NAME);

	/**
	 * Constructor
	 */
	private Messages() {}

	/**
	 * Retrieve message with key
	 * 
	 * @param key
	 * @return message
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks rather than throwing.
			return '!' + key + '!';
		}
	}
}
