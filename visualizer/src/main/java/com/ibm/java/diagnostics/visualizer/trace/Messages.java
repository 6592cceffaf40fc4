/*
 * Looks up user-facing text for the trace parser in a resource bundle that is loaded once, when
 * the class initialises.
 */
package com.ibm.java.diagnostics.visualizer.trace;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.visualizer.trace.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
    	try {
    		return RESOURCE_BUNDLE.getString(key);
    	} catch (MissingResourceException e) {
    		// A missing key gives the key between exclamation marks, so "a.b" becomes "!a.b!".
    		return '!' + key + '!';
    	}
    }
}
