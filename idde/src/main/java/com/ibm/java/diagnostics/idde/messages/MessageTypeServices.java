package com.ibm.java.diagnostics.idde.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Enumeration that represents the messages within the services package.
 * 
 * The ID in the enumeration must be the same as the ID within the bundle.
 * 
 * 
 * 
 */
public enum MessageTypeServices {

	/** The lf a_ erro r_ plugins. */
	LFA_ERROR_PLUGINS,
	/** The lf a_ erro r_ missin g_ jar. */
	LFA_ERROR_MISSING_JAR,
	/** The lf a_ erro r_ bundle. */
	LFA_ERROR_BUNDLE,
	/** The lf a_ erro r_ eclipse. */
	LFA_ERROR_ECLIPSE,
	/** The lf a_ erro r_ bundl e_ resolve. */
	LFA_ERROR_BUNDLE_RESOLVE,
	/** The plugi n_ reload. */
	PLUGIN_RELOAD,
	/** The p m_ plugi n_ reload. */
	PM_PLUGIN_RELOAD,
	/** The p m_ ser a ch_ path. */
	PM_SERACH_PATH,
	/** The p m_ searc h_ diagnostics. */
	PM_SEARCH_DIAGNOSTICS,
	/** The p m_ erro r_ path. */
	PM_ERROR_PATH,
	/** The p m_ erro r_ pat h_ log. */
	PM_ERROR_PATH_LOG,
	/** The p m_ erro r_ se e_ log. */
	PM_ERROR_SEE_LOG,
	/** The p m_ monito r_ path. */
	PM_MONITOR_PATH,
	/** The p m_ erro r_ polic y_ delete. */
	PM_ERROR_POLICY_DELETE,
	/** The p m_ error. */
	PM_ERROR,
	/** The p m_ erro r_ n o_ security. */
	PM_ERROR_NO_SECURITY,
	/** The p m_ erro r_ polic y_ create. */
	PM_ERROR_POLICY_CREATE,
	/** The p m_ erro r_ n o_ perms. */
	PM_ERROR_NO_PERMS,
	/** The p m_ erro r_ securit y_ manager. */
	PM_ERROR_SECURITY_MANAGER,
	/** The p m_ erro r_ titl e_ securit y_ manager. */
	PM_ERROR_TITLE_SECURITY_MANAGER,
	/** The p m_ erro r_ titl e_ securit y_ detected. */
	PM_ERROR_TITLE_SECURITY_DETECTED,
	/** The p m_ erro r_ securit y_ detected. */
	PM_ERROR_SECURITY_DETECTED,
	/** The p m_ erro r_ n o_ template. */
	PM_ERROR_NO_TEMPLATE,
	/** The p m_ erro r_ invok e_ ext. */
	PM_ERROR_INVOKE_EXT;

	/** The bundle name. */
	private static final String bundleName = "com.ibm.java.diagnostics.idde.messages.services"; //$NON-NLS-1$

	/** The resource. */
	private static final ResourceBundle resource = ResourceBundle
			.getBundle(bundleName);

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		// Keys are the constant names exactly as spelt; this includes PM_SERACH_PATH, whose bundle
		// key must carry the same spelling.
		try {
			return resource.getString(this.name());
		} catch (MissingResourceException e) {
			// An absent key gives the bracketed name, for example "[PM_ERROR]", so logging of
			// plugin manager failures never fails on a lookup.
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
		// MessageFormat applies to the bundle text: {n} placeholders take arguments by position,
		// and a lone apostrophe suppresses the placeholders that follow it.
		return MessageFormat.format(getMessage(), arguments);
	}

}
