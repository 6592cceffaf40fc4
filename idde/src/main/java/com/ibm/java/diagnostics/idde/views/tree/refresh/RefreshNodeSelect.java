/*
 * Keeps selection exclusive among siblings: when the node's parent does not allow several selected
 * children, every other child is unselected. The node's own selected flag is left as it is.
 */
package com.ibm.java.diagnostics.idde.views.tree.refresh;

import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

public class RefreshNodeSelect implements IRefreshAction {
	private TreeObject node = null;

	public RefreshNodeSelect(TreeObject node) {
		this.node = node;
	}

	@Override
	public void run() {
		// The node must already have a parent.
		TreeParent parent = node.getParent();

		// Check for exclusive selection
		if (!parent.isMultiChildSelect()) {
			// Unselect all siblings
			for (TreeObject sibling : parent.getChildren()) {
				if (!sibling.equals(node)) {
					sibling.setSelected(false);
				}
			}
		}
	}
}
