/*
 * Resolves localised label strings for the environment labels package from a resource bundle
 * loaded once when the class initialises.
 */
package com.ibm.java.diagnostics.healthcenter.environment.labels;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.environment.labels.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
        .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Instead of an exception, a missing key yields the key between exclamation marks: "x"
            // becomes "!x!".
            return '!' + key + '!';
        }
    }
}
