package com.ibm.java.diagnostics.core.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class to store and retrieve localized message strings from the data message bundle
 * 
 * @see MessageLocator
 */
public enum MessageTypeData {
	@SuppressWarnings("javadoc")
	//@formatter:off
	MODEL_CORRUPT_HEAP,
	MODEL_CORRUPT_ITEMS,
	ERROR_SORT_TOTAL,
	ERROR_LIST_SEALED,
	ERROR_MAP_FAILURE,
	CORRUPT_CLASS,
	ERROR_CLASSLOADER_STORE,
	ERROR_CLASSLOADER_CORRUPT,
	ERROR_CLASS_CORRUPT,
	ERROR_INVALID_ID,
	ERROR_INCONSISTENT_TREE,
	ERROR_STORING_CLASSLOADERS,
	ERROR_INVALID_OBJECT_ID,
	ERROR_CLASS_NOTFOUND;
	//@formatter:on

	/**
	 * Name of the resource bundle to fetch strings from
	 */
	private final static String bundleName = "com.ibm.java.diagnostics.core.messages.data";

	/**
	 * Loaded once at class initialisation; if the bundle is absent every constant fails to load.
	 */
	private final static ResourceBundle resource = ResourceBundle.getBundle(bundleName);

	/**
	 * Get the message text
	 * 
	 * @return message text
	 */
	public String getMessage() {
		try {
			// Constant names double as bundle keys, so renames must be mirrored in the properties
			// file.
			return resource.getString(this.name());
		}
		catch (MissingResourceException e) {
			// A missing key yields the bracketed name, for example "[ERROR_INVALID_ID]".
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
