package com.ibm.java.diagnostics.idde.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Enumeration that represents the messages within the prefs package.
 * 
 * The ID in the enumeration must be the same as the ID within the bundle.
 * 
 * 
 * 
 */
public enum MessageTypePrefs {

	/** The prefs_ roo t_ description. */
	PREFS_ROOT_DESCRIPTION,
	/** The prefs_ roo t_ resettooltip s_ button. */
	PREFS_ROOT_RESETTOOLTIPS_BUTTON,
	/** The prefs_ roo t_ resettooltip s_ tooltip. */
	PREFS_ROOT_RESETTOOLTIPS_TOOLTIP,
	/** The prefs_ tooltip s_ description. */
	PREFS_TOOLTIPS_DESCRIPTION,
	/** The prefs_ tooltip s_ groupheader. */
	PREFS_TOOLTIPS_GROUPHEADER,
	/** The prefs_ cach e_ enabled. */
	PREFS_CACHE_ENABLED,
	/** The prefs_ cach e_ description. */
	PREFS_CACHE_DESCRIPTION,
	/** The prefs_ cach e_ compressed. */
	PREFS_CACHE_COMPRESSED,
	/** The prefs_ cach e_ encrypted. */
	PREFS_CACHE_ENCRYPTED,
	/** The prefs_ cach e_ wa r n_ change_ info. */
	PREFS_CACHE_WARN_CHANGE_INFO,
	/** The prefs_ cach e_ wa r n_ change_ title. */
	PREFS_CACHE_WARN_CHANGE_TITLE,
	/** The prefs_ cach e_ updat e_ jo b_ name. */
	PREFS_CACHE_UPDATE_JOB_NAME,
	/** The prefs_ cach e_ updat e_ jo b_ task. */
	PREFS_CACHE_UPDATE_JOB_TASK,
	/** The prefs_ cach e_ command. */
	PREFS_CACHE_COMMAND,
	/** The prefs_ cach e_ ma x_ size. */
	PREFS_CACHE_MAX_SIZE,
	/** The prefs_ delet e_ cache. */
	PREFS_DELETE_CACHE,
	/** The table_ clic k_ to_ add. */
	TABLE_CLICK_TO_ADD,
	/** The tabl e_ delete. */
	TABLE_DELETE,
	/** The tabl e_ ne w_ entry. */
	TABLE_NEW_ENTRY,
	/** The tabl e_ delet e_ item. */
	TABLE_DELETE_ITEM,
	/** The creds_ domain. */
	CREDS_DOMAIN,
	/** The creds_ username. */
	CREDS_USERNAME,
	/** The creds_ password. */
	CREDS_PASSWORD,
	/** The creds_ titl e_ error. */
	CREDS_TITLE_ERROR,
	/** The creds_ error. */
	CREDS_ERROR,
	/** The creds_ description. */
	CREDS_DESCRIPTION,
	/** The dt f j_ description. */
	DTFJ_DESCRIPTION,
	/** The provide r_ erro r_ invoke. */
	PROVIDER_ERROR_INVOKE,
	/** The provide r_ erro r_ header. */
	PROVIDER_ERROR_HEADER,
	/** The provide r_ erro r_ hea d e r_ set. */
	PROVIDER_ERROR_HEADER_SET,
	/** The encryptio n_ description. */
	ENCRYPTION_DESCRIPTION,
	/** The securit y_ description. */
	SECURITY_DESCRIPTION,
	/** The tooltip s_ enabled. */
	TOOLTIPS_ENABLED,
	/** The tooltip s_ tooltip. */
	TOOLTIPS_TOOLTIP,
	/** The tooltip s_ erro r_ type. */
	TOOLTIPS_ERROR_TYPE,
	/** The tooltip s_ erro r_ colindex. */
	TOOLTIPS_ERROR_COLINDEX,
	/** The workspaceproject_ erro r_ community. */
	WORKSPACEPROJECT_ERROR_COMMUNITY,
	/** The workspaceproject_ error. */
	WORKSPACEPROJECT_ERROR,
	/** The workspaceproject_ erro r_ name. */
	WORKSPACEPROJECT_ERROR_NAME,
	/** The workspaceproject_ name. */
	WORKSPACEPROJECT_NAME,
	/** The workspaceproject_ erro r_ save. */
	WORKSPACEPROJECT_ERROR_SAVE,
	/** The workspaceproject_ erro r_ skip. */
	WORKSPACEPROJECT_ERROR_SKIP,
	/** The workspaceproject_ erro r_ check. */
	WORKSPACEPROJECT_ERROR_CHECK,
	/** The workspaceproject_ erro r_ nojava. */
	WORKSPACEPROJECT_ERROR_NOJAVA,
	/** The workspaceproject_ specif y_ projects. */
	WORKSPACEPROJECT_SPECIFY_PROJECTS,
	/** The workspaceproject_ aut o_ refresh. */
	WORKSPACEPROJECT_AUTO_REFRESH,
	/** The workspaceproject_ erro r_ project. */
	WORKSPACEPROJECT_ERROR_PROJECT,
	/** The wa r n_ cach e_ delete. */
	WARN_CACHE_DELETE,
	/** The prefs_ cach e_ curren t_ size. */
	PREFS_CACHE_CURRENT_SIZE,
	/** The encryption_ chang e_ stored_ password. */
	ENCRYPTION_CHANGE_STORED_PASSWORD,
	/** The prefs_ lo g_ encrypted. */
	PREFS_LOG_ENCRYPTED,
	/** The prefs_ comman d_ cach e_ encrypted. */
	PREFS_COMMAND_CACHE_ENCRYPTED,
	/** The prefs_ m a_ cach e_ encrypted. */
	PREFS_MA_CACHE_ENCRYPTED,
	/** The prefs_ lo g_ open. */
	PREFS_LOG_OPEN,
	/** The prefs_ lo g_ ope n_ title. */
	PREFS_LOG_OPEN_TITLE;

	/** The bundle name. */
	private static final String bundleName = "com.ibm.java.diagnostics.idde.messages.prefs"; //$NON-NLS-1$

	/** The resource. */
	private static final ResourceBundle resource = ResourceBundle
			.getBundle(bundleName);

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		// Lookup uses the constant's name verbatim as the key, so every constant here needs a key
		// of identical spelling in the prefs bundle; a typo on either side is found only at run
		// time.
		try {
			// The bundle is a static loaded once with the default locale when the enum is first
			// used; a missing bundle makes class initialisation fail, which this catch does not
			// cover.
			return resource.getString(this.name());
		} catch (MissingResourceException e) {
			// Only a missing key is caught: the text becomes the constant in brackets, for example
			// "[PREFS_CACHE_ENABLED]", which keeps preference pages usable with an incomplete
			// bundle.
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
		// The bundle text is a MessageFormat pattern, so braces and single quotes in it are
		// special; a literal apostrophe must be written twice, and {0} takes the first argument.
		// An unmatched placeholder such as {2} with two arguments is left in the text unchanged.
		return MessageFormat.format(getMessage(), arguments);
	}

}
