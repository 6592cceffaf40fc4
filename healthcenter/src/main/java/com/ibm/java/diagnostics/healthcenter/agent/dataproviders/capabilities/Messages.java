/*
 * Looks up localised message text by key from the capabilities messages bundle, which is loaded
 * once when the class initialises.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
    private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.messages"; //$NON-NLS-1$
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {}

    public static String getString(String key) {
        try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, e.g. !foo!, instead of
			// throwing.
			return '!' + key + '!';
		}
    }
}
