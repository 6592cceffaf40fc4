/*
 * Holds one JFace tree node as a labelled data item, reporting itself empty until a node is added
 * and again after the tree is cleared; it also records when it was built.
 */
package com.ibm.java.diagnostics.healthcenter.memory;

import com.ibm.java.diagnostics.common.datamodel.data.TreeNodeDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;

import org.eclipse.jface.viewers.TreeNode;

public class TreeNodeDataImpl extends DataImpl implements TreeNodeDataBuilder {

	protected TreeNode node;
	
	// Time at which this data object was created.
	private long creationTime = System.currentTimeMillis();

	protected TreeNodeDataImpl(String label) {
		super(label);
	}
	
	@Override
	public boolean isEmpty() {
		if (node != null) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void addTreeNode(TreeNode node) {
		// A null argument is ignored and keeps any node already held; only clearTree returns the
		// object to the empty state.
		if (node != null) {
			this.node = node;
		}
	}
	
	@Override
	public TreeNode getTreeNode() {
		return node;
	}
	
	@Override
	public void clearTree() {
		node = null;
	}
	
	@Override
	public long getCreationTime() {
		return creationTime;
	}
}
