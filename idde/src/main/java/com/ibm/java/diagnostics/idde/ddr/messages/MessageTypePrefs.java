package com.ibm.java.diagnostics.idde.ddr.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum MessageTypePrefs {

	PREFS_EDITORS_DESCRIPTION, 
	PREFS_INVLOG_DESCRIPTION, 
	PREFS_INVLOG_AUTO_OPEN, 
	PREFS_INVLOG_AUTO_OPEN_TOOLTIP, 
	
	;

	private static final String bundleName= "com.ibm.java.diagnostics.idde.ddr.messages.prefs";
	/**
	 * Loaded once at class initialisation; if the bundle is absent, getBundle throws and the enum
	 * cannot be used at all.
	 */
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
			// A missing key yields the bracketed constant name, such as [PREFS_INVLOG_AUTO_OPEN],
			// rather than failing.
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
		// Arguments fill {0}, {1} and so on in the looked-up pattern; a bracketed fallback has no
		// placeholders and ignores them.
		return MessageFormat.format(getMessage(), arguments);
	}
}
