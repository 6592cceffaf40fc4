/*
 * Looks up localised message text for the analysis checkers from one resource bundle loaded when
 * the class is initialised.
 */
package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key wrapped in '!' marks instead of an exception, so the
            // gap shows in the report text.
            return '!' + key + '!';
        }
    }
}
