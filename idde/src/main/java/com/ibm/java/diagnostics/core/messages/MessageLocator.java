package com.ibm.java.diagnostics.core.messages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class for getting the values of strings in property files that are I18ned
 * 
 * The goal of this class is to provide the ability to localize message text
 * without sacrificing performance.
 */
public class MessageLocator {
	
	private String bundleName;

	/**
	 * The default resource bundle (using the default locale)
	 */
	private final ResourceBundle resource;
	
	/**
	 * Map containing the resource bundles in specific locales
	 */
	private Map<Locale, ResourceBundle> resourceBundles = new HashMap<>();
	
	/**
	 * Create a new MessageLocator instance.
	 * 
	 * @param bundleName The name of the resource bundle to read from
	 */
	public MessageLocator(String bundleName) {
		this.bundleName = bundleName;
		this.resource = ResourceBundle.getBundle(bundleName);
		// Seeds the cache so that asking for the default locale reuses the bundle loaded here.
		resourceBundles.put(Locale.getDefault(), resource);
	}
	
	/**
	 * Get the message in the default locale
	 * 
	 * @param key Key of the entry to read from
	 * @return Message text, or a placeholder if the string could not be obtained
	 */
	public String getMessage(String key) {
		try {
			return resource.getString(key);
		}
		catch (MissingResourceException e) {
			// A missing key comes back as the key in square brackets, for example "[ERROR]",
			// rather than throwing.
			return '[' + key + ']';
		}
	}
	
	/**
	 * Get the formatted message in the default locale
	 * 
	 * @param key Key of the entry to read from
	 * @param arguments Arguments to apply
	 * @return Translated and formatted Message text, or a placeholder if the string could not be obtained
	 */
	public String getMessage(String key, Object... arguments) {
		// The placeholder also passes through MessageFormat, so a missing key still yields its
		// bracketed name.
		return MessageFormat.format(getMessage(key), arguments);
	}
	
	/**
	 * Get the message in a specific locale
	 * 
	 * @param key Key of the entry to read from
	 * @param locale Locale to translate into
	 * @return Translated message text, or a placeholder if the string could not be obtained
	 */
	public String getMessage(String key, Locale locale) {
		try {
			return getBundle(locale).getString(key);
		}
		catch (MissingResourceException e) {
			return '[' + key + ']';
		}
	}
	
	/**
	 * Get the formatted message in a specific locale
	 * 
	 * @param key Key of the entry to read from
	 * @param locale Locale to translate into
	 * @param arguments Arguments to apply
	 * @return Translated and formatted Message text, or a placeholder if the string could not be obtained
	 */
	public String getMessage(String key, Locale locale, Object... arguments) {
		return MessageFormat.format(getMessage(key, locale), arguments);
	}
	
	/**
	 * Gets a resource bundle using the specified rules.
	 * 
	 * @param locale Desired locale for the resource
	 * @return Resource in the right locale (or default locale)
	 */
	private ResourceBundle getBundle(Locale locale) {
		// The map is a plain HashMap with no locking, so concurrent first lookups of a locale may
		// both load and store a bundle.
		ResourceBundle rb = resourceBundles.get(locale);
		if (rb == null) {
			// ResourceBundle.getBundle throws MissingResourceException rather than returning null,
			// and that exception escapes getMessage's catch only if it arises here, where it is
			// caught by the caller's handler.
			rb = ResourceBundle.getBundle(bundleName, locale);
			if (rb == null)
				rb = resource;
			// Each locale is loaded once and then served from the map.
			resourceBundles.put(locale, rb);
		}
		return rb;
	}

}
