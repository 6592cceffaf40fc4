package com.ibm.java.diagnostics.idde.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Enumeration that represents the messages within the general package.
 * 
 * The ID in the enumeration must be the same as the ID within the bundle.
 * 
 * 
 * 
 */
public enum MessageTypeGeneral {

	/** The eclips e_ versio n_ error. */
	ECLIPSE_VERSION_ERROR,
	/** The buil d er_ error. */
	BUILDER_ERROR,
	/** The buil d er_ invali d_ chars. */
	BUILDER_INVALID_CHARS,
	/** The buil d er_ erro r_ validation. */
	BUILDER_ERROR_VALIDATION,
	/** The buil d er_ erro r_ read. */
	BUILDER_ERROR_READ,
	/** The erro r_ fil e_ close. */
	ERROR_FILE_CLOSE,
	/** The erro r_ fil e_ no t_ exist. */
	ERROR_FILE_NOT_EXIST,
	/** The n o_ message. */
	NO_MESSAGE,
	/** The fil e_ erro r_ no_temp. */
	FILE_ERROR_NO_TEMP,
	/** The fil e_ erro r_ move. */
	FILE_ERROR_MOVE,
	/** The projec t_ erro r_ ad d_ nature. */
	PROJECT_ERROR_ADD_NATURE,
	/** The projec t_ erro r_ remov e_ nature. */
	PROJECT_ERROR_REMOVE_NATURE,
	/** The projec t_ erro r_ chec k_ nature. */
	PROJECT_ERROR_CHECK_NATURE,
	/** The rul e_ regex. */
	RULE_REGEX,
	/** The erro r_ colum n_ index. */
	ERROR_COLUMN_INDEX,
	/** The erro r_ creat e_ clas s_ data. */
	ERROR_CREATE_CLASS_DATA,
	/** The erro r_ server. */
	ERROR_SERVER,
	/** The erro r_ xpat h_ fail. */
	ERROR_XPATH_FAIL,
	/** The n o_ fu r th e r_ info. */
	NO_FURTHER_INFO,
	/** The erro r_ comman d_ create. */
	ERROR_COMMAND_CREATE,
	/** The erro r_ comman d_ scan. */
	ERROR_COMMAND_SCAN,
	/** The erro r_ dictionar y_ create. */
	ERROR_DICTIONARY_CREATE,
	/** The unsave d_ changes. */
	UNSAVED_CHANGES,
	/** The titl e_ unsaved. */
	TITLE_UNSAVED;

	/** The bundle name. */
	private static final String bundleName = "com.ibm.java.diagnostics.idde.messages.general"; //$NON-NLS-1$

	/** The resource. */
	private static final ResourceBundle resource = ResourceBundle
			.getBundle(bundleName);

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		// The key is the constant's name, so the enum and the general bundle must be renamed
		// together; a mismatch is not reported at build time.
		try {
			// The bundle was loaded once when the enum class initialised; if it cannot be found
			// there, class initialisation itself fails rather than this catch handling it.
			return resource.getString(this.name());
		} catch (MissingResourceException e) {
			// A missing key yields the bracketed constant name, for example "[BUILDER_ERROR]",
			// instead of an exception, so message lookup cannot abort error handling.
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
		// MessageFormat treats a lone apostrophe as a quote, so bundle text such as "can't" must
		// be written "can''t" or the placeholders after it are printed literally.
		return MessageFormat.format(getMessage(), arguments);
	}

}
