package com.ibm.java.diagnostics.healthcenter.gui.views.status;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Manages the display of message strings.
 */
public class Messages {
	/**
	 * The bundle for the messages
	 */
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.gui.views.status.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the message string for the key provided
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks instead of throwing, so
			// gaps show up in the UI.
			return '!' + key + '!';
		}
	}
}
