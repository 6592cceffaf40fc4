/*
 * Gives each server message constant its default-locale text, keyed by name(). A missing key
 * returns the name in brackets.
 */
package com.ibm.java.diagnostics.idde.core.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum MessageTypeServer {
    
	ERROR_NO_PROCESSOR,
	ERROR_CLASSLOADER_CREATE,
	LOCAL_PRIORITY_CLASSLOADER,
	ERROR_JAR_NOTFOUND,
	ERROR_CLASSPATH_ADD,
	ERROR_PLUGINS_LIST,
	ERROR_INVOKE_HELP,
	ERROR_INVOKE_HELP_LOG,
	ERROR_NEW_INSTANCE,
	ERROR_GET_ANNOTATIONS;
	
	public String getMessage() {
		try {
			return resource.getString(name());
		} catch(MissingResourceException mre) {
			return '[' + name() + ']';		
		}
	}

	public String getMessage(Object... arguments) {
		return MessageFormat.format(getMessage(), arguments);
	}
	

	private static final String bundleName = "com.ibm.java.diagnostics.idde.core.messages.server";
	/**
	 * Loaded during enum class initialisation. If the bundle cannot be found, getBundle throws
	 * there and the first use of any constant fails.
	 */
	private static final ResourceBundle resource = ResourceBundle.getBundle(bundleName);
	
}
