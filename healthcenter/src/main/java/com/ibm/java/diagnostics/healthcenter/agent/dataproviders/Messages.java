/*
 * Looks up message strings in a resource bundle that is loaded once, when the class initialises.
 * On z/OS with a file encoding other than IBM-1047, the text is re-decoded using that encoding
 * name. A missing key yields a marked placeholder.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.agent.dataproviders.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			if ("z/OS".equals(System.getProperty("os.name"))
					&& !"IBM-1047".equals(System.getProperty("file.encoding"))) {

				// getBytes() encodes with the default charset, and the hyphens are stripped from
				// the encoding name, so "ISO-8859-1" becomes "ISO88591".
				return new String(RESOURCE_BUNDLE.getString(key)
						.getBytes(), System.getProperty("file.encoding")
						.replace("-", ""));

			} else {
				return RESOURCE_BUNDLE.getString(key);

			}
		} catch (MissingResourceException e) {
			// For example, a missing key "foo" returns "!foo!".
			return '!' + key + '!';
		} catch (UnsupportedEncodingException e) {
			// If the stripped encoding name is not a supported charset, the bundle text is
			// returned unconverted.
			return RESOURCE_BUNDLE.getString(key);
		}
	}

}
