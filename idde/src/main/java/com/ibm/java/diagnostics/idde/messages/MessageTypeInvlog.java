package com.ibm.java.diagnostics.idde.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Enumeration that represents the messages within the invlog package.
 * 
 * The ID in the enumeration must be the same as the ID within the bundle.
 * 
 * 
 * 
 */
@SuppressWarnings("nls")
public enum MessageTypeInvlog {

	/** The erro r_ strea m_ fro m_ ifile. */
	ERROR_STREAM_FROM_IFILE,
	/** The erro r_ unknow n_ contents. */
	ERROR_UNKNOWN_CONTENTS,
	/** The erro r_ closin g_ file. */
	ERROR_CLOSING_FILE,
	/** The erro r_ creat e_ log. */
	ERROR_CREATE_LOG,
	/** The erro r_ url. */
	ERROR_URL,
	/** The erro r_ addin g_ metatag. */
	ERROR_ADDING_METATAG,
	/** The erro r_ updatin g_ file. */
	ERROR_UPDATING_FILE,
	/** The titl e_ fil e_ exists. */
	TITLE_FILE_EXISTS,
	/** The erro r_ artifac t_ linked. */
	ERROR_ARTIFACT_LINKED,
	/** The erro r_ nod e_ match. */
	ERROR_NODE_MATCH,
	/** The titl e_ o p_ failed. */
	TITLE_OP_FAILED,
	/** The erro r_ ex t_ hyperlink. */
	ERROR_EXT_HYPERLINK,
	/** The updatin g_ fro m_ server. */
	UPDATING_FROM_SERVER,
	/** The titl e_ sessio n_ failure. */
	TITLE_SESSION_FAILURE,
	/** The erro r_ sessio n_ init. */
	ERROR_SESSION_INIT,
	/** The erro r_ fil e_ editor. */
	ERROR_FILE_EDITOR,
	/** The erro r_ inpu t_ config. */
	ERROR_INPUT_CONFIG,
	/** The ope n_ jsconsol e_ text. */
	OPEN_JSCONSOLE_TEXT,
	/** The ope n_ jsconsol e_ tip. */
	OPEN_JSCONSOLE_TIP,
	/** The ope n_ pluginmgr_ text. */
	OPEN_PLUGINMGR_TEXT,
	/** The ope n_ pluginmg r_ tip. */
	OPEN_PLUGINMGR_TIP,
	/** The titl e_ n o_ command. */
	TITLE_NO_COMMAND,
	/** The n o_ comman d_ emptyline. */
	NO_COMMAND_EMPTYLINE,
	/** The n o_ comman d_ cursor_ start. */
	NO_COMMAND_CURSOR_START,
	/** The n o_ comman d_. */
	NO_COMMAND,
	/** The erro r_ comman d_ failed. */
	ERROR_COMMAND_FAILED,
	/** The erro r_ comman d_ checklog. */
	ERROR_COMMAND_CHECKLOG,
	/** The execut e_ text. */
	EXECUTE_TEXT,
	/** The execut e_ tip. */
	EXECUTE_TIP,
	/** The titl e_ missin g_ command. */
	TITLE_MISSING_COMMAND,
	/** The missin g_ command. */
	MISSING_COMMAND,
	/** The titl e_ erro r_ command. */
	TITLE_ERROR_COMMAND,
	/** The erro r_ command. */
	ERROR_COMMAND,
	/** The titl e_ unsupporte d_ command. */
	TITLE_UNSUPPORTED_COMMAND,
	/** The unsupporte d_ command. */
	UNSUPPORTED_COMMAND,
	/** The switc h_ context. */
	SWITCH_CONTEXT,
	/** The titl e_ contex t_ men u_ error. */
	TITLE_CONTEXT_MENU_ERROR,
	/** The contex t_ men u_ error. */
	CONTEXT_MENU_ERROR,
	/** The nul l_ pointer. */
	NULL_POINTER,
	/** The invali d_ address. */
	INVALID_ADDRESS,
	/** The erro r_ serve r_ validation. */
	ERROR_SERVER_VALIDATION,
	/** The erro r_ pars e_ address. */
	ERROR_PARSE_ADDRESS,
	/** The erro r_ n o_ range. */
	ERROR_NO_RANGE,
	/** The erro r_ n o_ contex t_ memory. */
	ERROR_NO_CONTEXT_MEMORY,
	/** The unmatche d_ response. */
	UNMATCHED_RESPONSE,
	/** The unmatche d_ response_full. */
	UNMATCHED_RESPONSE_FULL,
	/** The titl e_ n o_ results. */
	TITLE_NO_RESULTS,
	/** The n o_ results. */
	NO_RESULTS,
	/** The titl e_ unknow n_ state. */
	TITLE_UNKNOWN_STATE,
	/** The unknow n_ state. */
	UNKNOWN_STATE,
	/** The erro r_ fil e_ deleted. */
	ERROR_FILE_DELETED,
	/** The unknow n_ stat e_ withid. */
	UNKNOWN_STATE_WITHID,
	/** The erro r_ se e_ log. */
	ERROR_SEE_LOG,
	/** The erro r_ updat e_ editor. */
	ERROR_UPDATE_EDITOR,
	/** The erro r_ clea r_ session. */
	ERROR_CLEAR_SESSION,
	/** The erro r_ content s_ no t_ recognised. */
	ERROR_CONTENTS_NOT_RECOGNISED,
	/** The annotatio n_ marker. */
	ANNOTATION_MARKER,
	/** The creat e_ marker. */
	CREATE_MARKER,
	/** The erro r_ creat e_ marker. */
	ERROR_CREATE_MARKER,
	/** The erro r_ creat e_ annotation. */
	ERROR_CREATE_ANNOTATION,
	/** The erro r_ clea r_ markers. */
	ERROR_CLEAR_MARKERS,
	/** The erro r_ contex t_ list. */
	ERROR_CONTEXT_LIST,
	/** The titl e_ erro r_ contex t_ list. */
	TITLE_ERROR_CONTEXT_LIST,
	/** The erro r_ session. */
	ERROR_SESSION,
	/** The erro r_ ad d_ context. */
	ERROR_ADD_CONTEXT,
	/** The erro r_ parsin g_ context. */
	ERROR_PARSING_CONTEXT,
	/** The erro r_ serve r_ parse. */
	ERROR_SERVER_PARSE,
	/** The mult i_ contex t_ id. */
	MULTI_CONTEXT_ID,
	/** The n o_ jvm. */
	NO_JVM,
	/** The switc h_ t o_ context. */
	SWITCH_TO_CONTEXT,
	/** The erro r_ contex t_ switch. */
	ERROR_CONTEXT_SWITCH,
	/** The erro r_ contex t_ swit c h_ se e_ log. */
	ERROR_CONTEXT_SWITCH_SEE_LOG,
	/** The erro r_ annotatio n_ scanning. */
	ERROR_ANNOTATION_SCANNING,
	/** The restorin g_ connection. */
	RESTORING_CONNECTION,
	/** The session_ tostring. */
	SESSION_TOSTRING,
	/** The restorin g_ connectio n_ t o_ artifact. */
	RESTORING_CONNECTION_TO_ARTIFACT,
	/** The erro r_ n o_ service. */
	ERROR_NO_SERVICE,
	/** The availabl e_ classes. */
	AVAILABLE_CLASSES,
	/** The erro r_ calculat e_ ca. */
	ERROR_CALCULATE_CA,
	/** The titl e_ conten t_ assist. */
	TITLE_CONTENT_ASSIST,
	/** The conten t_ assis t_ description. */
	CONTENT_ASSIST_DESCRIPTION,
	/** The dt f j_ ca. */
	DTFJ_CA,
	/** The contex t_ display. */
	CONTEXT_DISPLAY,
	/** The contex t_ info. */
	CONTEXT_INFO,
	/** The defaul t_ completio n_ proposal. */
	DEFAULT_COMPLETION_PROPOSAL,
	/** The erro r_ completio n_ proposal. */
	ERROR_COMPLETION_PROPOSAL,
	/** The n o_ auto complete. */
	NO_AUTO_COMPLETE,
	/** The erro r_ c a_ n o_ session. */
	ERROR_CA_NO_SESSION,
	/** The n o_ proposal s_ session_ restoring. */
	NO_PROPOSALS_SESSION_RESTORING,
	/** The erro r_ c a_ ext. */
	ERROR_CA_EXT,
	/** The n o_ fu r th e r_ info. */
	NO_FURTHER_INFO,
	/** The erro r_ hyperlin k_ scan. */
	ERROR_HYPERLINK_SCAN,
	/** The erro r_ outlin e_ model. */
	ERROR_OUTLINE_MODEL,
	/** The erro r_ scanne r_ ext. */
	ERROR_SCANNER_EXT,
	/** The erro r_ n o_ structure. */
	ERROR_NO_STRUCTURE,
	/** The erro r_ xs l_ transform. */
	ERROR_XSL_TRANSFORM,
	/** The erro r_ n o_ structure_ def. */
	ERROR_NO_STRUCTURE_DEF,
	/** The erro r_ n o_ structur e_ see_ log. */
	ERROR_NO_STRUCTURE_SEE_LOG,
	/** The erro r_ comman d_ select. */
	ERROR_COMMAND_SELECT,
	/** The erro r_ negativ e_ start. */
	ERROR_NEGATIVE_START,
	/** The erro r_ hove r_ info. */
	ERROR_HOVER_INFO,
	/** The erro r_ inval i d_ link. */
	ERROR_INVALID_LINK,
	/** The titl e_ erro r_ inval i d_ link. */
	TITLE_ERROR_INVALID_LINK,
	/** The open_ edito r_ jo b_ failed. */
	OPEN_EDITOR_JOB_FAILED;

	/** The bundle name. */
	private static final String bundleName = "com.ibm.java.diagnostics.idde.messages.invlog"; //$NON-NLS-1$

	/** The resource. */
	private static final ResourceBundle resource = ResourceBundle
			.getBundle(bundleName);

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		// Keys are matched to constant names, so adding a constant requires the same key in the
		// invlog bundle, otherwise it shows only its bracketed name. NO_FURTHER_INFO also exists
		// in the general enum but is looked up in this bundle, so the two texts can differ.
		try {
			// The bundle is a static loaded on first use of the enum with the default locale; a
			// locale change later does not reload it.
			return resource.getString(this.name());
		} catch (MissingResourceException e) {
			// On a missing key the result is the constant in brackets, for example "[ERROR_URL]";
			// callers get a non-null string either way.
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
		// The text is used as a MessageFormat pattern: {0}, {1} take the arguments in order,
		// surplus arguments are ignored, and an unmatched placeholder is printed as written.
		// Apostrophes in the bundle text must be doubled.
		return MessageFormat.format(getMessage(), arguments);
	}

}
