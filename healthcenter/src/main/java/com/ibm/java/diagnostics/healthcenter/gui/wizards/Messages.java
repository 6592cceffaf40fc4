package com.ibm.java.diagnostics.healthcenter.gui.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * String external class used to provide access to constants held in messages.properties file for this package.
 * This includes any strings used for NlS. 
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.gui.wizards.messages"; //$NON-NLS-1
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {
	}

	/**
	 * Method to retrieve a locale specific string that corresponds to the key passed in
	 * @param key the Key to the string required.
	 * @return The string from messages.properties
	 */
	public static String getString(String key) {
		try {
			// A missing key does not throw: it returns the key wrapped in exclamation marks, for
			// example "!foo.bar!", so untranslated text is visible in the UI.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Concatenation starts with a char, but adding the String key makes the whole result a
			// String.
			return '!' + key + '!';
		}
	}
}
