/*
 * Tree leaf that marks a failure in the plug-in list with a fixed label and an error icon and
 * keeps the cause; the string constructor wraps its message in a RuntimeException.
 */
package com.ibm.java.diagnostics.idde.views.plugins;

import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;

public class PluginErrorNode extends TreeObject {
	private final Throwable error;
	
	public PluginErrorNode(Throwable error) {
		super(MessageTypeView.PLUGIN_ERROR_NODE.getMessage());
		this.error = error;
		setImage("icons/ui_repository/s_error.png");
	}
	
	public PluginErrorNode(String message) {
		this(new RuntimeException(message));
	}

	public Throwable getError() {
		return error;
	}

}
