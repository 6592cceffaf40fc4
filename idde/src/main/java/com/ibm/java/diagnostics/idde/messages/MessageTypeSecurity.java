package com.ibm.java.diagnostics.idde.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Enumeration that represents the messages within the security package.
 * 
 * The ID in the enumeration must be the same as the ID within the bundle.
 * 
 * 
 * 
 */
public enum MessageTypeSecurity {

	/** The erro r_ save. */
	ERROR_SAVE,
	/** The erro r_ location. */
	ERROR_LOCATION,
	/** The titl e_ storag e_ location. */
	TITLE_STORAGE_LOCATION,
	/** The erro r_ storag e_ location. */
	ERROR_STORAGE_LOCATION,
	/** The erro r_ clea r_ credentials. */
	ERROR_CLEAR_CREDENTIALS,
	/** The erro r_ settin g_ secur e_ credentials. */
	ERROR_SETTING_SECURE_CREDENTIALS,
	/** The erro r_ storage. */
	ERROR_STORAGE,
	/** The erro r_ ge t_ credentials. */
	ERROR_GET_CREDENTIALS,
	/** The erro r_ sav e_ credentials. */
	ERROR_SAVE_CREDENTIALS,
	/** The plugi n_ credentials. */
	PLUGIN_CREDENTIALS,
	/** The username. */
	USERNAME,
	/** The password. */
	PASSWORD,
	/** The question s_ save. */
	QUESTION_SAVE,
	/** The plugi n_ monito r_ name. */
	PLUGIN_MONITOR_NAME,
	/** The titl e_ securit y_ exception. */
	TITLE_SECURITY_EXCEPTION,
	/** The untruste d_ connection. */
	UNTRUSTED_CONNECTION,
	/** The confir m_ securit y_ exception. */
	CONFIRM_SECURITY_EXCEPTION,
	/** The certificat e_ detail s_ label. */
	CERTIFICATE_DETAILS_LABEL,
	/** The hos t_ no t_ verified. */
	HOST_NOT_VERIFIED,
	/** The hos t_ verify. */
	HOST_VERIFY,
	/** The hos t_ unknown. */
	HOST_UNKNOWN;

	/** The bundle name. */
	private static final String bundleName = "com.ibm.java.diagnostics.idde.messages.security"; //$NON-NLS-1$

	/** The resource. */
	private static final ResourceBundle resource = ResourceBundle
			.getBundle(bundleName);

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		// Each constant's name is its key in the security bundle; renaming one side alone makes
		// the message fall back to its bracketed name.
		try {
			return resource.getString(this.name());
		} catch (MissingResourceException e) {
			// Missing keys give "[NAME]", for example "[ERROR_SAVE]", and never an exception, so a
			// failing credentials path can still report something.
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
		// Arguments are substituted through MessageFormat; single quotes in the bundle text must
		// be doubled or the placeholders after them are not replaced.
		return MessageFormat.format(getMessage(), arguments);
	}

}
