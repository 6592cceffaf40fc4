/*
 * Fetches localized strings for the memory package from one resource bundle, loaded when the class
 * initializes.
 */
package com.ibm.java.diagnostics.healthcenter.memory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    
    private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.memory.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    
    private Messages() {
        // DO NOTHING
    }

    
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            // A missing key is not an error: key "abc" returns "!abc!".
            return new StringBuilder().append('!').append(key).append('!').toString();
        }
    }
}
