package com.ibm.java.diagnostics.visualizer.gui.application;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the localized UI strings of this plugin from the messages bundle.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.visualizer.gui.application.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initialises; if the bundle is missing, the first use of Messages
	 * fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {}

	/**
	 * Retrieves a string from the resource bundle which is in the named
	 * resource bundle file.
	 * 
	 * @param key the key of the string in the named resource bundle
	 * @return a message from the resource bundle
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as "!key!" instead of throwing, so untranslated labels
			// stand out in the UI.
			return '!' + key + '!';
		}
	}

}
