/*
 * Maps message keys to localized text from one bundle that is loaded when the class initializes.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.displayer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.methodprofiling.displayer.messages";//$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages(){ }
	
	public static String getString(String key) {
		String ret = null;
		
		try {
			ret = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key comes back between exclamation marks, such as "!a.b!", instead of
			// throwing.
			ret = '!' + key + '!';
		}
		
		return ret;
	}
}
