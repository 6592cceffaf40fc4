package com.ibm.java.diagnostics.healthcenter.methodprofiling.dictionary;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.methodprofiling.dictionary.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded when the class initialises. If it is absent, the first use of Messages
	 * fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// prevent instantiation
	}

	/**
	 * Gets a string for the given key from the resource bundle.
	 * 
	 * @param key the key to look up
	 * @return the string for the given key
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in '!', so "foo" becomes "!foo!". The untranslated
			// text shows up instead of an exception being thrown.
			return '!' + key + '!';
		}
	}
}
