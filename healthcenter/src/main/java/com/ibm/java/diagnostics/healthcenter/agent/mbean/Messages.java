/*
 * Looks up message text for the agent from one resource bundle, which is loaded once when the
 * class is first used.
 */
package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is the message return class for the MBean interface 
 *
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.agent.mbean.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * private constructor to prevent instantiation
	 */
	private Messages() {
	}

	public static String getString(String key) {
		try {
			// On z/OS, when file.encoding is not IBM-1047, the text is turned into bytes with the
			// default charset and decoded again using the file.encoding name with its hyphens
			// removed.
			if ("z/OS".equals(System.getProperty("os.name")) && !"IBM-1047".equals(System.getProperty("file.encoding")) ) {
				return new String(RESOURCE_BUNDLE.getString(key).getBytes(), System.getProperty("file.encoding").replace("-", "") );
			}
			else {
				return RESOURCE_BUNDLE.getString(key);
			}
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks, so "a.b" gives "!a.b!".
			return '!' + key + '!';
		} catch (UnsupportedEncodingException e) {
			return RESOURCE_BUNDLE.getString(key);
		}
	}
}
