package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

/**
 * Parent node for all shortcut nodes.
 *
 */
public class ShortcutRootNode extends TreeParent {

	/**
	 * Used when a name is set later or the default name is enough.
	 */
	public ShortcutRootNode() {
		super();
	}
	
	/**
	 * Construct a shortcut root node.
	 * 
	 * @param name String name of the node.
	 */
	public ShortcutRootNode(String name) {
		super(name);
	}
	
}
