package com.ibm.java.diagnostics.healthcenter.locking.parser;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides a utility for accessing messages. The messages themselves are stored in messages.properties.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.locking.parser.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Return the message identified by the given key.
     * In the case of a missing resource, it will return the key surrounded by exclamation marks.
     *
     * @param key the string identifying the message
     * @return the corresponding message
     */
    public static String getString(String key) {
        try {
            // Lookups fall back to the key so a missing message never throws to callers.
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Example: key "a.b" missing from the bundle gives "!a.b!".
            return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
        }
    }
}
