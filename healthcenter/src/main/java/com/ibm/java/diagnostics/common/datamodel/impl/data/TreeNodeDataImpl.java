/*
 * Holds one JFace tree node as data, empty until a non-null node is stored, and records its
 * creation time in milliseconds.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.TreeNodeDataBuilder;

import org.eclipse.jface.viewers.TreeNode;

public class TreeNodeDataImpl  extends DataImpl implements TreeNodeDataBuilder{
    protected TreeNode node;
	private long creationTime = System.currentTimeMillis();
    
    protected TreeNodeDataImpl(String label) {
        super(label);
    }
    
    @Override
    public boolean isEmpty() {
        if(node == null)
            return true;
        return false;
    }


    public void addTreeNode(TreeNode node) {
        // Null is ignored, keeping the earlier node; only clearTree empties it.
        if(node == null)
            return;
        // Replaces any earlier node rather than adding to it.
        this.node = node;
    }

    public TreeNode getTreeNode() {
        return node;
    }

    
    public void clearTree() {
        node = null;
    }

	public long getCreationTime() {
		return creationTime;
	}
}
