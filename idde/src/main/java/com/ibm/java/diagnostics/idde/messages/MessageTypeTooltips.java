package com.ibm.java.diagnostics.idde.messages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Enumeration that represents the messages within the tooltips package.
 * 
 * The ID in the enumeration must be the same as the ID within the bundle.
 * 
 * 
 * 
 */
public enum MessageTypeTooltips {

	/** The tips_ defaul t_ toggle. */
	TIPS_DEFAULT_TOGGLE,
	/** The tips_ defaul t_ title. */
	TIPS_DEFAULT_TITLE,
	/** The tips_ butto n_ close. */
	TIPS_BUTTON_CLOSE,
	/** The tips_ invlo g_ startup_1. */
	TIPS_INVLOG_STARTUP_1,
	/** The tips_ invlo g_ startup_2. */
	TIPS_INVLOG_STARTUP_2,
	/** The tips_ invlo g_ startup_3. */
	TIPS_INVLOG_STARTUP_3,
	/** The tips_ invlo g_ description. */
	TIPS_INVLOG_DESCRIPTION,
	/** The tips_ manag e_ preferences. */
	TIPS_MANAGE_PREFERENCES;

	/** The bundle name. */
	private static final String bundleName = "com.ibm.java.diagnostics.idde.messages.tooltips"; //$NON-NLS-1$

	/** The resource. */
	private static final ResourceBundle resource = ResourceBundle
			.getBundle(bundleName);

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		// Keys are the constant names; this enum has no argument overload, so tooltip texts are
		// returned raw and any braces in them are not interpreted.
		try {
			return resource.getString(this.name());
		} catch (MissingResourceException e) {
			// A missing tooltip key shows as the bracketed name, for example
			// "[TIPS_DEFAULT_TITLE]".
			return new StringBuilder(String.valueOf('[')).append(this.name()).append(']')
					.toString();
		}
	}

}
