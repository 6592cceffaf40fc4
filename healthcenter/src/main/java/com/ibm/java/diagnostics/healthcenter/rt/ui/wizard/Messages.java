package com.ibm.java.diagnostics.healthcenter.rt.ui.wizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns message text associated with the key
	 * 
	 * @param key - Key for desired message
	 * @return - Message text or the key enclosed in '!' if not found
	 */
	public static String getString(String key) {
		// A missing key yields the key wrapped in '!' instead of an exception, so an absent
		// translation shows up visibly in the UI.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
