/*
 * Resolves message keys against a single resource bundle, loaded once when the class initializes;
 * callers use only the static getString.
 */
package com.ibm.java.diagnostics.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.common.datamodel.impl.util.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, a missing key "x" returns "!x!" rather than throwing.
            return '!' + key + '!';
        }
    }
}
