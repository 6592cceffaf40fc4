package com.ibm.java.diagnostics.common.datamodel.data;

import org.eclipse.jface.viewers.TreeNode;

/**
 * Interface for constructing data samples in a TreeNode storage object.
 *
 */
public interface TreeNodeDataBuilder extends DataBuilder {
	/**
	 * Add a TreeNode to this data object.
	 * @param node the Tree Node.
	 */
	void addTreeNode(TreeNode node);

	/**
	 * Clear all Tree nodes from the Tree.
	 */
	void clearTree();

	/**
	 * Returns the JFace TreeNode held by this data, which addTreeNode and clearTree act on.
	 */
	TreeNode getTreeNode();

	long getCreationTime();
}
