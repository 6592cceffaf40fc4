package com.ibm.java.diagnostics.visualizer.memory.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.visualizer.memory.util.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once, when the class is first used; if it cannot be found, class
	 * initialisation fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Returns the String mapped to the given <code>key</code> contained in
	 * <code>BUNDLE_NAME</code>.
	 * 
	 * @param key
	 *            The key to look up in the properties file.
	 * @return String The String mapped to the given <code>key</code>; If
	 *         <code>key</code> cannot be found, <code>!key!</code> is
	 *         returned.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);

		} catch (MissingResourceException e) {
			// A missing key yields "!key!" instead of an exception, so an absent message shows up
			// visibly in the text. For example, "foo" gives "!foo!".
			return '!' + key + '!';
		}
	}
}
