package com.ibm.java.diagnostics.healthcenter.methodtrace;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static holder for method-trace message lookups. It has no instances.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.methodtrace.messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialisation. A missing bundle makes class loading fail rather than
	 * individual lookups.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);
	  
	private Messages() {
	} 
 
	/**
	 * Takes a message key and looks up that key in the resource bundle provided
	 * with the runtime.
	 * 
	 * @param key
	 *            the messages key (a list of which can be found in
	 *            messages.properties)
	 * @return The message, or if the message cannot be found, a string
	 *         containing an exclaimation mark, followed by the key, followed by
	 *         another exclaimation mark
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives "!key!", so an absent message shows up in the UI instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
