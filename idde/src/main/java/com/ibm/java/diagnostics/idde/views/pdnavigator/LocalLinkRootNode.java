package com.ibm.java.diagnostics.idde.views.pdnavigator;

/**
 * Represents a tree node that sits in the tree to signify a group of links to local
 * files.  
 *
 */
public class LocalLinkRootNode extends PDNavigatorTreeParent {

	/**
	 * Creates a group node with no name set.
	 */
	public LocalLinkRootNode() {
		super();
	}
	
	public LocalLinkRootNode(String initName) {
		super(initName);
	}
}
