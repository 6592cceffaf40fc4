/*
 * Serves the label, tooltip and description strings for the content assist proposal action from an
 * in-memory table that the constructor fills.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class ContentAssistResourceBundle extends ResourceBundle {
	/**
	 * The field initializer runs before this constructor body, so resources already exists when
	 * these puts execute.
	 */
	public ContentAssistResourceBundle() {
		resources.put("ContentAssistProposal.label", 
				MessageTypeInvlog.TITLE_CONTENT_ASSIST.getMessage());
		resources.put("ContentAssistProposal.tooltip", 
				MessageTypeInvlog.TITLE_CONTENT_ASSIST.getMessage());
		resources.put("ContentAssistProposal.description", 
				MessageTypeInvlog.CONTENT_ASSIST_DESCRIPTION.getMessage());
	}
	private Hashtable<String, String> resources =
		new Hashtable<String,String>();
	
	@Override
	public Enumeration<String> getKeys() {
		return resources.keys();
	}

	@Override
	protected Object handleGetObject(final String key) {
		// Unknown keys return null, which makes ResourceBundle.getObject try a parent bundle or
		// throw MissingResourceException.
		if (resources.containsKey(key)) return resources.get(key);
		else return null;
	}
}//End class ContentAssistResourceBundle
