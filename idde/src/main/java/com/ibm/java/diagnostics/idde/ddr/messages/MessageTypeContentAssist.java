package com.ibm.java.diagnostics.idde.ddr.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Lists types of messages for text hovers and content assistant
 */
public enum MessageTypeContentAssist {

	CA_DDR_STRUCTURES,
	CA_DDR_COMMANDS, 
	CA_DDR_STRUCTURE_HYPERLINK,
	CA_DDR_STRUCTURE_HYPERLINK_FAIL,		 
	;

	/**
	 * Enum constant names are the keys looked up in this bundle, so renaming a constant needs the
	 * same change in the properties file.
	 */
	private static final String bundleName= "com.ibm.java.diagnostics.idde.ddr.messages.ca";
	private static final ResourceBundle resource= ResourceBundle.getBundle(bundleName);

	/**
	 * Gets the message.
	 * 
	 * @return The message
	 */
	public String getMessage() {
		try {
			return resource.getString(name());
		} catch (MissingResourceException e) {
			// A missing key yields the bracketed constant name instead of an exception, so an
			// untranslated message stays visible in the UI.
			return '[' + name() + ']';
		}
	}

	/**
	 * Gets the message with {@link MessageFormat#format(String, Object...)}.
	 * 
	 * @param arguments
	 * @return The message
	 */
	public String getMessage(Object... arguments) {
		// The text is a MessageFormat pattern, so a literal apostrophe must be doubled and
		// placeholders start at {0}.
		return MessageFormat.format(getMessage(), arguments);
	}
}
