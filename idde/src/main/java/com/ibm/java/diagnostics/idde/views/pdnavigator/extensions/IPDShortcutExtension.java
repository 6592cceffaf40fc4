package com.ibm.java.diagnostics.idde.views.pdnavigator.extensions;

import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

/**
 * A node extension that must also be given its place in the tree through init before it is used.
 */
public interface IPDShortcutExtension extends IPDArtifactNodeExtension {
	/**
	 * Sets the tree parent for this item in the PD Navigator viewer
	 * @param root Root parent
	 */
	public void init(TreeParent root);
}
