/*
 * Looks up localized strings for the JIT package from a resource bundle that is loaded once when
 * the class initializes. A missing key returns the key wrapped in exclamation marks, for example
 * "!foo!".
 */
package com.ibm.java.diagnostics.healthcenter.jit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.jit.messages";
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME); 
	
	private Messages()
	{
		
	}
	
	public static String getString(String key) 
	{
		try 
		{
			return RESOURCE_BUNDLE.getString(key);
		} 
		catch (MissingResourceException e) 
		{
			return '!' + key + '!';
		}
	}
}
