/*
 * Gathers remote-linked artifacts under one navigator folder with a fixed name, tooltip and icon.
 * init attaches this node to the given root, and processNode adopts an artifact only when its
 * resource type is LINKED_REMOTE.
 */
package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.views.pdnavigator.extensions.IPDShortcutExtension;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

/**
 * Shortcut node that contains all remote shortcuts of all remote linked resources.
 *
 */
public class RemoteShortcutNode extends PDNavigatorTreeParent implements IPDShortcutExtension {

	public RemoteShortcutNode() {
		super();
		setName(MessageTypeView.REMOTE_SOURCES.getMessage());
		setTooltip(MessageTypeView.REMOTE_SOURCES_TIP.getMessage());
		setImage("icons/ui_repository/ccfolderlink.gif");
	}
	
	@Override
	public void init(TreeParent rootNode) {
		// The node attaches itself, so it stays out of the tree until init runs.
		rootNode.addChild(this);
	}

	@Override
	public void processNode(PDArtifactNode artifactNode) {
		switch (artifactNode.getResourceType()) {
		case LINKED_REMOTE:
			addChild(artifactNode);
			break;
		}		
	}

}
