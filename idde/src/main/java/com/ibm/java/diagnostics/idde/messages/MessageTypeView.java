package com.ibm.java.diagnostics.idde.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Enumeration that represents the messages within the view package.
 * 
 * The ID in the enumeration must be the same as the ID within the bundle.
 * 
 * 
 * 
 */
public enum MessageTypeView {

	/** The view_ missin g_ id. */
	VIEW_MISSING_ID,
	/** The view_ failure. */
	VIEW_FAILURE,
	/** The view_ failur e_ noid. */
	VIEW_FAILURE_NOID,
	/** The confir m_ delete. */
	CONFIRM_DELETE,
	/** The erro r_ delet e_ file. */
	ERROR_DELETE_FILE,
	/** The erro r_ titl e_ delet e_ fail. */
	ERROR_TITLE_DELETE_FAIL,
	/** The erro r_ delet e_ fail. */
	ERROR_DELETE_FAIL,
	/** The erro r_ scanning. */
	ERROR_SCANNING,
	/** The erro r_ zi p_ process. */
	ERROR_ZIP_PROCESS,
	/** The quer y_ artifact. */
	QUERY_ARTIFACT,
	/** The start_ investigation. */
	START_INVESTIGATION,
	/** The restor e_ connection. */
	RESTORE_CONNECTION,
	/** The curren t_ investigation. */
	CURRENT_INVESTIGATION,
	/** The name_ change. */
	NAME_CHANGE,
	/** The erro r_ addin g_ log. */
	ERROR_ADDING_LOG,
	/** The resum e_ investigation. */
	RESUME_INVESTIGATION,
	/** The artifac t_ type. */
	ARTIFACT_TYPE,
	/** The artifac t_ format. */
	ARTIFACT_FORMAT,
	/** The erro r_ star t_ investigation. */
	ERROR_START_INVESTIGATION,
	/** The close_ sessions. */
	CLOSE_SESSIONS,
	/** The session_ init. */
	SESSION_INIT,
	/** The session_ resume. */
	SESSION_RESUME,
	/** The erro r_ titl e_ session. */
	ERROR_TITLE_SESSION,
	/** The erro r_ sessio n_ establish. */
	ERROR_SESSION_ESTABLISH,
	/** The erro r_ servic e_ locate. */
	ERROR_SERVICE_LOCATE,
	/** The erro r_ servic e_ connect. */
	ERROR_SERVICE_CONNECT,
	/** The contex t_ selected. */
	CONTEXT_SELECTED,
	/** The contex t_ switched. */
	CONTEXT_SWITCHED,
	/** The delet e_ artifac t_ confirm. */
	DELETE_ARTIFACT_CONFIRM,
	/** The delet e_ log. */
	DELETE_LOG,
	/** The creat e_ lo g_ dblclick. */
	CREATE_LOG_DBLCLICK,
	/** The erro r_ lo g_ corrupt. */
	ERROR_LOG_CORRUPT,
	/** The invlog. */
	INVLOG,
	/** The erro r_ lo g_ type. */
	ERROR_LOG_TYPE,
	/** The erro r_ titl e_ lo g_ missing. */
	ERROR_TITLE_LOG_MISSING,
	/** The erro r_ lo g_ missing. */
	ERROR_LOG_MISSING,
	/** The erro r_ titl e_ create. */
	ERROR_TITLE_CREATE,
	/** The erro r_ creat e_ exists. */
	ERROR_CREATE_EXISTS,
	/** The erro r_ creat e_ internal. */
	ERROR_CREATE_INTERNAL,
	/** The erro r_ titl e_ delete. */
	ERROR_TITLE_DELETE,
	/** The erro r_ delet e_ missing. */
	ERROR_DELETE_MISSING,
	/** The confir m_ delet e_ linked. */
	CONFIRM_DELETE_LINKED,
	/** The erro r_ delet e_ internal. */
	ERROR_DELETE_INTERNAL,
	/** The unknow n_ linked. */
	UNKNOWN_LINKED,
	/** The confir m_ delet e_ file. */
	CONFIRM_DELETE_FILE,
	/** The erro r_ resourc e_ unknown. */
	ERROR_RESOURCE_UNKNOWN,
	/** The erro r_ resourc e_ type. */
	ERROR_RESOURCE_TYPE,
	/** The scannin g_ workspace. */
	SCANNING_WORKSPACE,
	/** The workspac e_ scanner. */
	WORKSPACE_SCANNER,
	/** The scannin g_ projects. */
	SCANNING_PROJECTS,
	/** The scannin g_ project. */
	SCANNING_PROJECT,
	/** The erro r_ scannin g_ project. */
	ERROR_SCANNING_PROJECT,
	/** The linke d_ sources. */
	LINKED_SOURCES,
	/** The linke d_ source s_ tip. */
	LINKED_SOURCES_TIP,
	/** The loca l_ sources. */
	LOCAL_SOURCES,
	/** The loca l_ source s_ tip. */
	LOCAL_SOURCES_TIP,
	/** The processing. */
	PROCESSING,
	/** The erro r_ scannin g_ container. */
	ERROR_SCANNING_CONTAINER,
	/** The erro r_ invok e_ pdnavext. */
	ERROR_INVOKE_PDNAVEXT,
	/** The artifact_ new. */
	ARTIFACT_NEW,
	/** The artifact_ delete. */
	ARTIFACT_DELETE,
	/** The wizar d_ gettin g_ started. */
	WIZARD_GETTING_STARTED,
	/** The wizar d_ usin g_ existing. */
	WIZARD_USING_EXISTING,
	/** The wizar d_ import. */
	WIZARD_IMPORT,
	/** The wizar d_ ne w_ dtfj. */
	WIZARD_NEW_DTFJ,
	/** The wizar d_ folder. */
	WIZARD_FOLDER,
	/** The wizar d_ file. */
	WIZARD_FILE,
	/** The men u_ delet e_ project. */
	MENU_DELETE_PROJECT,
	/** The men u_ delete _ allprojects. */
	MENU_DELETE_ALLPROJECTS,
	/** The men u_ refres h_ project. */
	MENU_REFRESH_PROJECT,
	/** The men u_ refres h_ allprojects. */
	MENU_REFRESH_ALLPROJECTS,
	/** The confir m_ delet e_ project. */
	CONFIRM_DELETE_PROJECT,
	/** The me n u_ ope n_ with. */
	MENU_OPEN_WITH,
	/** The erro r_ natur e_ check. */
	ERROR_NATURE_CHECK,
	/** The erro r_ natur e_ type. */
	ERROR_NATURE_TYPE,
	/** The ad d_ idd e_ dblclick. */
	ADD_IDDE_DBLCLICK,
	/** The erro r_ natur e_ idde. */
	ERROR_NATURE_IDDE,
	/** The erro r_ titl e_ project. */
	ERROR_TITLE_PROJECT,
	/** The erro r_ titl e_ natur e_ add. */
	ERROR_TITLE_NATURE_ADD,
	/** The erro r_ titl e_ natur e_ remove. */
	ERROR_TITLE_NATURE_REMOVE,
	/** The remov e_ idde. */
	REMOVE_IDDE,
	/** The ad d_ idde. */
	ADD_IDDE,
	/** The erro r_ titl e_ delet e_ project. */
	ERROR_TITLE_DELETE_PROJECT,
	/** The erro r_ connectio n_ notexist. */
	ERROR_CONNECTION_NOTEXIST,
	/** The erro r_ report. */
	ERROR_REPORT,
	/** The wizar d_ launch. */
	WIZARD_LAUNCH,
	/** The loca l_ plugins. */
	LOCAL_PLUGINS,
	/** The erro r_ plugi n_ store. */
	ERROR_PLUGIN_STORE,
	/** The buil d_ plugi n_ list. */
	BUILD_PLUGIN_LIST,
	/** The plugi n_ scanner. */
	PLUGIN_SCANNER,
	/** The plugin s_ informatio n_ get. */
	PLUGINS_INFORMATION_GET,
	/** The plugin s_ co n_ establish. */
	PLUGINS_CON_ESTABLISH,
	/** The plugin s_ co n_ reuse. */
	PLUGINS_CON_REUSE,
	/** The plugin s_ get. */
	PLUGINS_GET,
	/** The erro r_ plugi n_ list. */
	ERROR_PLUGIN_LIST,
	/** The plugi n_ erro r_ node. */
	PLUGIN_ERROR_NODE,
	/** The erro r_ plugi n_ path. */
	ERROR_PLUGIN_PATH,
	/** The erro r_ plugi n_ uri. */
	ERROR_PLUGIN_URI,
	/** The erro r_ plugi n_ connect. */
	ERROR_PLUGIN_CONNECT,
	/** The erro r_ plugi n_ ext. */
	ERROR_PLUGIN_EXT,
	/** The men u_ refresh. */
	MENU_REFRESH,
	/** The plugi n_ sdk. */
	PLUGIN_SDK,
	/** The plugi n_ workspac e_ project. */
	PLUGIN_WORKSPACE_PROJECT,
	/** The plugi n_ local. */
	PLUGIN_LOCAL,
	/** The plugi n_ unknown. */
	PLUGIN_UNKNOWN,
	/** The plugi n_ imported. */
	PLUGIN_IMPORTED,
	/** The erro r_ nod e_ expansion. */
	ERROR_NODE_EXPANSION,
	/** The tre e_ objec t_ defaul t_ name. */
	TREE_OBJECT_DEFAULT_NAME,
	/** The tre e_ paren t_ defaul t_ name. */
	TREE_PARENT_DEFAULT_NAME,
	/** The erro r_ titl e_ tre e_ edito r_ sync. */
	ERROR_TITLE_TREE_EDITOR_SYNC,
	/** The erro r_ tre e_ edito r_ sync. */
	ERROR_TREE_EDITOR_SYNC,
	/** The context. */
	CONTEXT,
	/** The select e d_ context. */
	SELECTED_CONTEXT,
	/** The remote_ sources. */
	REMOTE_SOURCES,
	/** The remote_ source s_ tip. */
	REMOTE_SOURCES_TIP;

	/** The bundle name. */
	private static final String bundleName = "com.ibm.java.diagnostics.idde.messages.view"; //$NON-NLS-1$

	/** The resource. */
	private static final ResourceBundle resource = ResourceBundle
			.getBundle(bundleName);

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		// Every constant needs a key of the same name in the view bundle; the lookup is by name,
		// not by position, so reordering the constants is harmless.
		try {
			// The bundle is loaded once, statically, with the default locale; a missing bundle
			// fails class initialisation before this try is ever reached.
			return resource.getString(this.name());
		} catch (MissingResourceException e) {
			// Only a missing key is handled, returning the constant in brackets, for example
			// "[CONFIRM_DELETE]", so views and dialogs still show a title or label.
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
		// The bundle text is a MessageFormat pattern: apostrophes must be doubled and braces are
		// placeholders. Extra arguments are ignored, and the bracketed fallback text uses none of
		// them.
		return MessageFormat.format(getMessage(), arguments);
	}

}
