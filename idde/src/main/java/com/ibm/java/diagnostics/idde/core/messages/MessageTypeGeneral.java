/*
 * Resolves each constant's text from the general bundle, using name() as the key, for the default
 * locale only. A miss yields the bracketed name. MessageFormat leaves that text unchanged, so any
 * arguments passed with it do not appear.
 */
package com.ibm.java.diagnostics.idde.core.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum MessageTypeGeneral {
    
	ERROR_XML_ANNOTATION,
	ERROR_XML_XPATH,
	ERROR,
	ERROR_SEE_LOG,
	ERROR_FILE_EXISTS,
	ERROR_FILE_NOTEXIST,
	ERROR_ARTIFACT_CONTENTS,
	UNKNOWN;
	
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
	

	private static final String bundleName = "com.ibm.java.diagnostics.idde.core.messages.general";
	private static final ResourceBundle resource = ResourceBundle.getBundle(bundleName);
	
}
