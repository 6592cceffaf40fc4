package com.ibm.java.diagnostics.idde.status;

import com.ibm.java.diagnostics.idde.views.tree.TreeObject;

/**
 * A status transfer object that contains a the 
 * root treenode of a certain client request (refresh-tree)
 *
 */
public class TreeNodeStatus extends AsyncJobStatus {

	private final TreeObject root;
	

	/**
	 * The root may be null; nothing here checks it.
	 */
	public TreeNodeStatus(int severity, TreeObject result, String msg) {
		super(severity, msg);
		root = result;
	}
	
	
	/**
	 * Get the root object.
	 * @return the root {@link TreeObject}
	 */
	public TreeObject getRootNode() {
		return root;
	}
}
