/*
 * Supplies localized UI text: each constant's name is the key into a resource bundle loaded once
 * when the enum initializes, and the varargs form passes that text to MessageFormat.
 */
package com.ibm.java.diagnostics.idde.dabridge.ui.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum MessageTypeDABridgeUI {
	
		DABRIDGE_SERVICE_LOCATION_ERROR,
		DABRIDGE_CACHE_DESCRIPTION,
		CONTENT_ASSIST_DESCRIPTION,
		DEFAULT_FOLDER_NAME,;
		
	private static final String bundleName = "com.ibm.java.diagnostics.idde.dabridge.ui.messages.dabridgeui";
	private static final ResourceBundle resource = ResourceBundle.getBundle(bundleName);
	
	public String getMessage() {
        try {
            return resource.getString(name());
        } catch (MissingResourceException e) {
            // A missing key yields the bracketed constant name, e.g. [DEFAULT_FOLDER_NAME],
            // instead of throwing.
            return '[' + name() + ']';
        }
    }
	
	public String getMessage(Object... arguments) {
        return MessageFormat.format(getMessage(), arguments);
    }

}
