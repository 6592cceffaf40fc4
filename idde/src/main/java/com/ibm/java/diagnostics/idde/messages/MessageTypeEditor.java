package com.ibm.java.diagnostics.idde.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Enumeration that represents the messages within the editors package.
 * 
 * The ID in the enumeration must be the same as the ID within the bundle.
 * 
 * 
 * 
 */
public enum MessageTypeEditor {

	/** The EDITO r_ missin g_ id. */
	EDITOR_MISSING_ID,
	/** The EDITO r_ failure. */
	EDITOR_FAILURE,
	/** The EDITO r_ failu r e_ noid. */
	EDITOR_FAILURE_NOID;

	/** The bundle name. */
	private static final String bundleName = "com.ibm.java.diagnostics.idde.messages.editor"; //$NON-NLS-1$

	/** The resource. */
	private static final ResourceBundle resource = ResourceBundle
			.getBundle(bundleName);

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		// The lookup key is the constant's name exactly, so renaming a constant without renaming
		// its bundle key drops to the fallback below.
		try {
			return resource.getString(this.name());
		} catch (MissingResourceException e) {
			// A missing key never throws to the caller; it shows the key in brackets, for example
			// "[EDITOR_FAILURE]", so the gap is visible in the UI.
			return new StringBuilder(String.valueOf('[')).append(this.name()).append(']')
					.toString();
		}
	}

	/**
	 * Gets the message.
	 * 
	 * @param arguments
	 *            the arguments
	 * 
	 * @return the message
	 */
	public String getMessage(Object... arguments) {
		// The pattern goes through MessageFormat, so a single quote in the bundle text must be
		// doubled and placeholders are {0}, {1}; on a missing key the bracketed name has no
		// placeholders and the arguments are dropped.
		return MessageFormat.format(getMessage(), arguments);
	}

}
