/*
 * Looks up localized strings in a resource bundle that is loaded once, when the class is
 * initialized. A key missing from the bundle comes back wrapped in exclamation marks rather than
 * throwing, so "title" yields "!title!".
 */
package com.ibm.java.diagnostics.healthcenter.environment;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String	    BUNDLE_NAME	     = "com.ibm.java.diagnostics.healthcenter.environment.messages";       //$NON-NLS-1$
    private static final ResourceBundle	RESOURCE_BUNDLE	= ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch(MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}
