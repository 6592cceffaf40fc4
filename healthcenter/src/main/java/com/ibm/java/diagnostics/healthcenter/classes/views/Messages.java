package com.ibm.java.diagnostics.healthcenter.classes.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * String externalisation helper class for Health Center classes feature
 */
public class Messages {
    /**
     * Resolved against a messages properties file in this package; if it is missing, loading this
     * class fails.
     */
    private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.classes.views.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
	    .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Gets a markered version (with !'s) if resource is missing.
     * @param key the key 
     * @return message from .properties resource bundle if available or exclamation marks indicating missing string
     */
    public static String getString(String key) {
	// A missing key is not an error: it comes back wrapped in exclamation marks, so "x.y" appears
	// as "!x.y!" in the UI.
	try {
	    return RESOURCE_BUNDLE.getString(key);
	} catch (MissingResourceException e) {
	    return '!' + key + '!';
	}
    }
}
