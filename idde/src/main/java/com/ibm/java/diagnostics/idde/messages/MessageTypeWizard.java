/*
 * Each constant names one key in a resource bundle of wizard texts. getMessage looks up the
 * constant's name in that bundle, which is loaded once when the enum class initialises. The
 * varargs overload passes the result through MessageFormat to fill numbered placeholders. A key
 * missing from the bundle yields the name in square brackets instead of an exception, so a missing
 * text shows on screen rather than breaking a wizard.
 */
package com.ibm.java.diagnostics.idde.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Enumeration providing the file based strings for the various wizards.
 */
public enum MessageTypeWizard {
		
	//General ERROR messages
	WIZARD_ERROR_TITLE,
	WIZARD_ERROR_MESSAGE,
	WIZARD_ERROR_MESSAGE_NOPROJECT,
	
	
	//General WIZARD FAILURE Messages
	WIZARD_MISSING_ID,
	WIZARD_FAILURE, 
	WIZARD_FAILURE_NOID, 
	WIZARD_FAILURE_REASON,
	
	
	// Artifacts
	ERROR_EXT_EXISTS,
	EXT_CONFIRM_OVERWRITE,
	ERROR_EXT_CREATE,
	
	// Artifact Wizard
	WIZARD_EXT_TITLE,
		
		// Checksum
		CHECKSUM_VALIDATION,
		CHECKSUM_DESC,
		CHECKSUM_OPTIONS,
			CHECKSUM_OPTIONS_MD5,
		CHECKSUM_DIGEST,
		CHCEKSUM_PASTE,
		CHECKSUM_MATCH,
			CHECKSUM_NOMATCH,
		CHCEKSUM_DIGEST_NOMATCH,
		ERROR_TITLE_CHECKSUM_ALGORITHM,
		ERROR_CHECKSUM_ALGORITHM,
		CHCEKSUM_MATCH_DEF,
		ERROR_TITLE_DIGEST_CALCULATE,
		ERROR_DIGEST_CALCULATE,
	
	// Plugin Wizard
	WIZARD_NEW_DTFJ_PLUGIN_WINDOW_TITLE,
	WIZARD_NEW_PD_ARTIFACT_WINDOW_TITLE,
	TITLE_ARTIFACT_LOCATION,
	
		// Artifact Location
		ARTIFACT_LOCATION,
	ARTIFACT_LOCATION_PROJECT,
	
		// Project Page
		TITLE_PROJECT,
		TITLE_PROJECT_ENABLE_IDDE,
		PROJECT_ENABLE_IDDE,
		ADD,
		REMOVE,
		PROJECTS_IDDE_ENABLED,
		PROJECTS_IDDE_DISABLED,
		ERROR_PROJECT_NATURE,
		TITLE_ERROR,
		
	TITLE_LOCAL_ARTIFACT,
	
		// Local Page
		LA_DESCRIPTION,
		SECURITY_DESCRIPTION,
		SECURITY_WINDOW_TITLE,
		SECURITY_TITLE,
		SECURITY_ENCRYPT_LABEL,
		SECURITY_PASSWORD,
		SECURITY_CONFIRM_CACHE_DISABLE,
		SECURITY_CACHE_DISABLE,
		SECURITY_CONFIRM_CURRENT_PASSWORD,
		SECURITY_CONFIRM_CURRENT_PASSWORD_TITLE,
		SECURITY_CONFIRM_CACHE_TITLE,
		SECURITY_CONFIRM_PASSWORD,
		SECURITY_PASSWORD_NOT_MATCHING,
		LA_FILE_LOCATION,
		LA_CLICK_FINISH,
		BROWSE,
		SELECT_FILE,
		ERROR_LA_NO_FILE,
		LA_FILE_OPTIONS,
		LA_LINK_ARTIFACT,
		LA_COPY_ARTIFACT,
		ERROR_LA_FILE_EMPTY,
		ERROR_LA_FILE_EXISTS,
		ERROR_LA_FILE_SIZE,
		ERROR_LA_ARTIFACT_EXISTS,
		ERROR_LA_ARTIFACT_UNKNOWN,
		ERROR_TITLE_LA_LINK,
		ERROR_LA_LINK,
		NATURE_EXISTING,
		NATURE_IDDE_ALTERATION,
		ERROR_NATURE_ADD,
		ERROR_NATURE_REMOVE,
		ERROR_LOCATION,
				
	// Setup Issues
	ERROR_WIZARD_INIT,
	ERROR_UNABLE_CONTINUE,
	ERROR_TITLE_UNABLE_CONTINUE,
	ERROR_NO_ROOT,
	
	// Internal Error
	ERROR_TITLE_INTERNAL,
	ERROR_INTERNAL,
	ERROR_EXT_PDARTIFACT,
	
	// New Project Shared
	NEWPROJECT_TITLE,
	NEWPROJECT_GETTING_STARTED,
	NEWPROJECT_DESCRIPTION,
	PROJECT_NAME,
	NEWPROJECT_CREATE,
	NEWPROJECT_FINISH,
	ERROR_NEWPROJECT_NAME,
	ERROR_NEWPROJECT_NAME_EXISTS,
	
	// New Plugin Page
	PLUGIN_DEFAULT_NAME,
	PLUGIN_TITLE,
	PLUGIN_DESCRIPTION,
	PLUGIN_NAME,
	PLUGIN_NAME_HELP,
	PLUGIN_PARAMETERS,
	PLUGIN_PARAMETERS_HELP,
	PLUGIN_HELP,
	PLUGIN_HELP_HELP,
	PLUGIN_EXTEND,
	PLUGIN_EXTEND_HELP,
	PLUGIN_DETAILED_HELP,
	PLUGIN_DETAILED_HELP_HELP,
	ERROR_JAVA_MODEL,
	
	// New DTFJ Page
	DTFJ_TITLE,
	DTFJ_DESCRIPTION,
	DTFJ_API_VERSION,
	DTFJ_API_HELP,
	DTFJ_API_MISSING,
	DTFJ_RUNTIME,
	DTFJ_RUNTIME_HELP,
	
	// Import Page
	IMPORT_COMPLETE,
	IMPORT_COMPLETE_TEXT,
	IMPORT_PAGE_TITLE,
	IMPORT_PAGE_DESCRIPTION,
	IMPORT_FILE_LOCATION,
	IMPORT_FINISH,
	ERROR_IMPORT_FILE,
	ERROR_IMPORT_FILE_EMPTY,
	ERROR_IMPORT_FILE_EXISTS,
	ERROR_IMPORT_FILE_CONTENTS,
	ERROR_IMPORT_FILE_PROCESS,
		
	// DTFJ Creation
	DTFJ_CREATE,
	ERROR_DTFJ_CONTAINER,
	DTFJ_OPEN_FILE,
	DTFJ_ADD_JARS,
	DTFJ_ADD_PROJECTS,
	ERROR,
	ERROR_DTFJ_CLASSPATH,
	ERROR_DTFJ_LIB,
	ERROR_DTFJ_JAR_COPY,
	ERROR_DTFJ_JAR_RESOLVE,
	DTFJ_ERROR_TEMPLATE,
	DTFJ_EXTENSION_EXISTS,
	DTFJ_EXTENSION_OVERWRITE,
	ERROR_DTFJ_EXTENSION_CREATE,	
	DTFJ_EXTENSION_NEW,
			
	// Selection Page
	SELECTION_TITLE,
	SELECTION_DESCRIPTION,
	ERROR_SELECTION_NATURE,
	ERROR_SELECTION_ROOTS,
	
	// Workspace and classpath selection
	SELECTION_ADD_WS, 
	SELECTION_WS_NOT_SELECTED,
	SELECTION_ADD_PROJECT,
	SELECTION_ADD_JARS,
	ERROR_SELECTION_SCAN_CLASSPATH,
	
	// Remote Getting Started Page
	TITLE_REMOTE_ARTIFACT,
		RA_DESCRIPTION,
		RA_LOCATION,

	/**
	 * The constant names are used as bundle keys exactly as spelled, so renaming a constant
	 * changes the key it looks up and needs a matching change in the properties bundle.
	 * Declaration order plays no part in lookup.
	 */
	;
			
	private static final String bundleName = "com.ibm.java.diagnostics.idde.messages.wizards";

	/**
	 * Shared by every constant and assigned once in the static block below.
	 */
	private static final ResourceBundle resource;

	static { 
		// getBundle uses the default locale and throws MissingResourceException when no bundle of
		// this name exists. That would fail initialisation of the whole enum, not just one lookup.
		resource = ResourceBundle.getBundle(bundleName); //$NON-NLS-1$
	}

	/**
	 * Get the message
	 */
	public String getMessage() {
		try {
			// name() is the declared constant name, e.g. WIZARD_ERROR_TITLE, used verbatim as the
			// key.
			return resource.getString(name());
		} catch (MissingResourceException e) {
			// The fallback spares callers any exception handling: a missing WIZARD_FAILURE key
			// returns "[WIZARD_FAILURE]".
			return '[' + name() + ']';
		}
	}

	/**
	 * Gets the lookup string and inserts the arguments provided in that order.  
	 */
	public String getMessage(Object... arguments) {
		// The looked-up text acts as the pattern, so {0}, {1} and so on are replaced by the
		// arguments in order, and single quotes act as escapes. A call with no arguments resolves
		// to the no-arg getMessage above, which skips formatting and leaves braces literal. The
		// bracketed fallback holds no braces, so it comes back unchanged and the arguments are
		// dropped.
		return MessageFormat.format(getMessage(), arguments);
	}
	
}
