package com.ibm.java.diagnostics.core.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class to store and retrieve localized message strings from the cache message bundle
 * 
 * @see MessageLocator
 * 
 *
 */
public enum MessageTypeCache {

	// @formatter:off
	CACHE_COMPRESS_FAILURE,
	CACHE_ENCRYPTION_FAILURE,
	CACHE_FILE_ERROR,
	CACHE_FILE_CORRUPTED,
	CACHE_MANAGER_DISABLED,
	CACHE_MANAGER_DISABLED_FILE,
	CACHE_ENTRY_FAILED_READ;
	// @formatter:on

	/**
	 * Name of the resource bundle to fetch strings from
	 */
	private final static String bundleName = "com.ibm.java.diagnostics.core.messages.cache";

	/**
	 * Loaded once when the enum class initialises; a missing bundle makes the enum fail to
	 * initialise.
	 */
	private final static ResourceBundle resource = ResourceBundle.getBundle(bundleName);

	/**
	 * Get the message text
	 * 
	 * @return message text
	 */
	public String getMessage() {
		try {
			// The constant's name is the bundle key, so renaming a constant needs the same key in
			// the properties file.
			return resource.getString(this.name());
		}
		catch (MissingResourceException e) {
			// A missing key gives the bracketed constant name, for example "[CACHE_FILE_ERROR]".
			return '[' + this.name() + ']';
		}
	}

	/**
	 * Get formatted message text
	 * 
	 * @param arguments Arguments to apply to the message
	 * @return formatted message text
	 */
	public String getMessage(Object... arguments) {
		return MessageFormat.format(getMessage(), arguments);
	}

}
