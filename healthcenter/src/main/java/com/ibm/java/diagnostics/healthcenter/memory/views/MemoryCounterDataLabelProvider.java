/*
 * Gives the text for one column by reading the string array stored as a tree node's value and
 * taking the entry at the index fixed at construction.
 */
package com.ibm.java.diagnostics.healthcenter.memory.views;

import com.ibm.java.diagnostics.healthcenter.memory.TreeNodeDataImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeNode;

public class MemoryCounterDataLabelProvider extends ColumnLabelProvider {

	private int index;				// the column index of tree item string array to return

	public MemoryCounterDataLabelProvider(int index) {
		this.index = index;
	}

	@Override
	public String getText(Object object) {
		String item = null;

		if (object instanceof TreeNode) {
			TreeNode node = (TreeNode) object;
			Object value = node.getValue();
			if (value instanceof String[]) {
				String[] valueString = (String[]) value;
				// An index outside the array leaves the text null, so rows with fewer entries show
				// nothing in that column.
				if (index < valueString.length && index >= 0) {
					item = valueString[index];
				}
			}
		}
		// A data wrapper is read the same way, through the node it holds.
		if (object instanceof TreeNodeDataImpl) {
			TreeNodeDataImpl data = (TreeNodeDataImpl) object;
			TreeNode treeNode = data.getTreeNode();
			Object value = treeNode.getValue();
			if (value instanceof String[]) {
				String[] valueString = (String[]) value;
				if (index < valueString.length && index >= 0) {
					item = valueString[index];
				}
			}
		}

		return item;
	}
}
