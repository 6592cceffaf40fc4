/*
 * Looks up text by key in one named resource bundle, for the default locale or for a locale the
 * caller gives, and can fill {0}-style placeholders with MessageFormat. A bundle for each locale
 * is loaded on first use and cached in a map, so later lookups reuse it. A missing key or bundle
 * returns the key in square brackets rather than throwing.
 */
package com.ibm.java.diagnostics.idde.core.messages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageLocator {
	
	public MessageLocator(String bundleName) {
		this.bundleName = bundleName;
		resource = ResourceBundle.getBundle(bundleName);
		// Seeds the cache, so a later lookup for the default locale reuses this bundle.
		resourceBundles.put(Locale.getDefault(), resource);
	}
	
	public String getMessage(String key) {
		try {
			return resource.getString(key);
		} catch(MissingResourceException mre) {
			return '[' + key + ']';		
		}
	}

	public String getMessage(String key, Object... arguments) {
		return MessageFormat.format(getMessage(key), arguments);
	}
	
	public String getMessage(String key, Locale locale) {
		try {
			return getBundle(locale).getString(key);
		} catch(MissingResourceException mre) {
			return '[' + key + ']';		
		}
	}
	
	public String getMessage(String key, Locale locale, Object... arguments) {
		return MessageFormat.format(getMessage(key, locale), arguments);
	}
	
	private ResourceBundle getBundle(Locale locale) {
		ResourceBundle rb = resourceBundles.get(locale);
		if (rb == null) {
			rb = ResourceBundle.getBundle(bundleName,locale);
			if (rb==null) {
				rb = resource;
			}
			resourceBundles.put(locale,rb);
		}
		return  rb;
	}

	private final ResourceBundle resource;
	private Map<Locale,ResourceBundle> resourceBundles = new HashMap<Locale, ResourceBundle>();
	private String bundleName;
}
