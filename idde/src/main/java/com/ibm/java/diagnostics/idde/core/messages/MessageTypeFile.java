/*
 * Maps each constant to the entry in the file bundle whose key is the constant's name, so renaming
 * a constant means renaming its key too. A missing key returns e.g. "[ERROR_DF_CLOSE]". With
 * arguments, the text is filled in by MessageFormat.
 */
package com.ibm.java.diagnostics.idde.core.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum MessageTypeFile {
    
	ERROR_DF_CONTENTS,
	ERROR_DF_CLOSE,
	ERROR_DF_CREATE,
	ERROR_DF_NOFILE,
	ERROR_DF_URL,
	ERROR_DF_NO_IDDE_FILE,
	ERROR_DF_ADDTAGS,
	ERROR_DF_UPDATING,
	ERROR_DF_ARTIFACT_ALREADY_LINKED,
	ERROR_DF_NODE_MATCH;
	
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
	

	private static final String bundleName = "com.ibm.java.diagnostics.idde.core.messages.file";
	private static final ResourceBundle resource = ResourceBundle.getBundle(bundleName);
	
}
