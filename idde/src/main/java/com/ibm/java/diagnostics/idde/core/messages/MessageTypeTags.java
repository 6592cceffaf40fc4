/*
 * Resolves each tag message constant from the tags bundle by its name(), returning the bracketed
 * name when the key is absent.
 */
package com.ibm.java.diagnostics.idde.core.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum MessageTypeTags {
    
	ERROR_CONTEXT_PARSE,
	DEFAULT_TYPE,
	DEFAULT_FORMAT,
	NO_JVM,
	NO_PROCESS,
	ERROR_CONTEXT_CREATE,
	ERROR_CONTEXT_VERSION,
	DEFAULT_MESSAGE,
	ERROR_TAG_CREATE;
	
	public String getMessage() {
		try {
			return resource.getString(name());
		} catch(MissingResourceException mre) {
			return '[' + name() + ']';		
		}
	}

	public String getMessage(Object... arguments) {
		// If a placeholder has no matching argument, MessageFormat leaves it in the text as
		// written.
		return MessageFormat.format(getMessage(), arguments);
	}
	

	private static final String bundleName = "com.ibm.java.diagnostics.idde.core.messages.tags";
	private static final ResourceBundle resource = ResourceBundle.getBundle(bundleName);
	
}
