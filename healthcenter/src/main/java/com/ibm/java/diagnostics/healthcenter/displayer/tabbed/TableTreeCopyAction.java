package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeCopyAction;

import org.eclipse.swt.widgets.Tree;

/**
 * An action that will copy the selected fields within the table and tree into a string, and put them into the clipboard.
 * Note this is a JFaceTreeTableDisplayer
 */
public class TableTreeCopyAction extends TreeCopyAction {

	private JFaceTreeTableDisplayer displayer;

	public TableTreeCopyAction(JFaceTreeTableDisplayer displayer) {
		this.displayer = displayer;
		// Like the table copy action, this starts disabled until a selection event arrives.
		displayer.addSelectionListener(this);
		this.setEnabled(false);
	}

	@Override
	protected Tree getTree() {
		// The tree is read on every call, so a viewer whose tree is recreated is still used.
		return displayer.treeViewer.getTree();
	}

}
