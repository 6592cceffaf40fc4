package com.ibm.java.diagnostics.idde.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Enumeration that represents the messages within the jobs package.
 * 
 * The ID in the enumeration must be the same as the ID within the bundle.
 * 
 * 
 * 
 */
public enum MessageTypeJobs {

	/** The erro r_ establis h_ session. */
	ERROR_ESTABLISH_SESSION,
	/** The erro r_ establis h_ connection. */
	ERROR_ESTABLISH_CONNECTION,
	/** The updatin g_ cache. */
	UPDATING_CACHE,
	/** No session to be released */
	SESSION_RELEASE_NOEXIST,
	/** Service can't be connected to */
	ERROR_SERVICE_CONNECT,
	/** Service can't be located */
	ERROR_SERVICE_LOCATE,
	/** Plugin storage issue on startup */
	ERROR_PLUGIN_STORE_INIT,
	/** Reloading Plugins */
	PLUGIN_RELOAD,
	/** Reloading Plugins on a connection */
	PLUGIN_RELOAD_CONNECTION,
	/** Error when reloading plugins */
	ERROR_PLUGIN_RELOAD,
	/** Closing conenction created during startup */
	PLUGIN_CONNECTION_CLOSE,
	/** Generic async job had ok status */
	ASYNC_JOB_OK;

	/** The bundle name. */
	private static final String bundleName = "com.ibm.java.diagnostics.idde.messages.jobs"; //$NON-NLS-1$

	/** The resource. */
	private static final ResourceBundle resource = ResourceBundle
			.getBundle(bundleName);

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		// The key is this constant's name; the jobs bundle must carry an entry for each constant
		// listed above.
		try {
			return resource.getString(this.name());
		} catch (MissingResourceException e) {
			// A missing key returns the name in brackets, for example "[PLUGIN_RELOAD]", so a gap
			// in the bundle shows in the UI instead of throwing.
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
		// Arguments fill MessageFormat placeholders; when the fallback bracketed name is used
		// there are none, so the arguments are silently left out.
		return MessageFormat.format(getMessage(), arguments);
	}

}
