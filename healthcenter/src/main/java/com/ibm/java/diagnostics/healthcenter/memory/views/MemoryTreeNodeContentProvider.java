/*
 * Lets a JFace tree viewer show memory data wrapped in TreeNodeDataImpl. A wrapper is unpacked
 * into its single TreeNode, both as the top-level elements and as its children. Every other
 * element falls back to the standard TreeNode handling, and Data elements report no parent, so
 * they act as roots.
 */
package com.ibm.java.diagnostics.healthcenter.memory.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.memory.TreeNodeDataImpl;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;

public class MemoryTreeNodeContentProvider extends TreeNodeContentProvider {
	public MemoryTreeNodeContentProvider() {
		super();
	}
	
	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof TreeNodeDataImpl) {
			TreeNode treeNode = ((TreeNodeDataImpl)parentElement).getTreeNode();
			// A one-element array, so a wrapper always shows exactly one child, its tree node.
			TreeNode[] treeArray = new TreeNode[] {treeNode};
			return treeArray;
		}

		return super.getChildren(parentElement);
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof TreeNodeDataImpl) {
			TreeNodeDataImpl treeNode = (TreeNodeDataImpl)inputElement;
			return new Object[] { treeNode.getTreeNode()};
		}
		return super.getElements(inputElement);
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof Data) {
			// Data elements are roots and have no parent
			return null;
		}
		return super.getParent(element);
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof Data) {
			// Whether there are children is decided by the wrapped tree node, so every Data
			// reaching here is expected to be a TreeNodeDataImpl.
			return ((TreeNodeDataImpl)element).getTreeNode().hasChildren();
		}
		return super.hasChildren(element);
	}	
}
