/*
 * Categories that a plug-in's location sorts it into, each owning one tree root made when the enum
 * is initialized, so every content provider shares and refills the same root nodes.
 */
package com.ibm.java.diagnostics.idde.views.plugins;

import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

public enum PluginType {
	SDK(MessageTypeView.PLUGIN_SDK.getMessage()),
	WORKSPACE_PROJECT(MessageTypeView.PLUGIN_WORKSPACE_PROJECT.getMessage()),
	LOCAL(MessageTypeView.PLUGIN_LOCAL.getMessage()),
	UNKNOWN(MessageTypeView.PLUGIN_UNKNOWN.getMessage()),
	IMPORTED(MessageTypeView.PLUGIN_IMPORTED.getMessage());
	
	private final TreeParent root;

	private PluginType(String rootNodeName) {
		root = new TreeParent(rootNodeName);
	}
	
	public TreeParent getRootNode() {
		return root;
	}
}
