package com.ibm.java.diagnostics.healthcenter.memory.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTreeTableDisplayer;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.widgets.Tree;

public class JFaceMemoryTreeTableDisplayer extends JFaceTreeTableDisplayer {

	public JFaceMemoryTreeTableDisplayer() {
		// Update the content provider for this implementation
		contentProvider = new MemoryTreeNodeContentProvider();
	}
	
	@Override
	protected synchronized void writeToTree(List<Data> data,
			OutputProperties outputProperties) {
		
		// Return if there are no data objects to write
		if (data.size() > 0) {
			Tree tree = treeViewer.getTree();
			if (tree == null || tree.isDisposed()) {
				return;
			}

			/*
			 * The first data object is used as the tree input. The input is only
			 * replaced when it has changed, and is cleared if any of its elements
			 * is null.
			 */
			Object newInput = data.get(0);
			
			// Identity comparison, so an equal but distinct object still replaces the input.
			if (treeViewer.getInput() != newInput){
				IStructuredContentProvider cp = (IStructuredContentProvider) treeViewer.getContentProvider();
				// Any null element from the content provider leaves the viewer with a null input
				// rather than showing a partial tree.
				Object[] elements = cp.getElements(newInput);
				for (int i=0;i<elements.length; i++){
					if (elements[i] == null){
						newInput = null;
						break;
					}
				}
				treeViewer.setInput(newInput);
			}
			// A default sort applies only until the user picks a sort column, so their choice is
			// kept across updates.
			if (tree.getSortColumn() == null) {
				sortByDefaultColumn();
			}
			refresh();
			tree.layout();
		}
	}
}
