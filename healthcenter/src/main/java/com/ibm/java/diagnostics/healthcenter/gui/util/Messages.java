/*
 * Looks up GUI strings by key from a single resource bundle, which is loaded once when the class
 * initializes.
 */
package com.ibm.java.diagnostics.healthcenter.gui.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.gui.util.messages"; //$NON-NLS-1$
    private static final ResourceBundle	RESOURCE_BUNDLE	= ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages(){
    	// disallow construction
    }

    @SuppressWarnings("boxing")
	public static String getString(String key){
        try{
            return RESOURCE_BUNDLE.getString(key);
        }catch (MissingResourceException e){
            // A missing key gives back the key wrapped in exclamation marks, so "title" becomes
            // "!title!", instead of throwing an exception.
            return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
        }
    }
}
