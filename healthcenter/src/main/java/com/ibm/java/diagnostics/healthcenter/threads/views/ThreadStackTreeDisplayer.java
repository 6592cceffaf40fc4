package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataDisplayer;

import java.util.List;

/**
 * A Tree displayer of fields for Thread Stack data. 
 *
 */
public class ThreadStackTreeDisplayer extends TreeDataDisplayer {

	// Depth of tree expansion
	private static final int EXPAND_DEPTH = 4;

 	/**
	 * Constructor - creates a tree, but without checkboxes.
	 */
	public ThreadStackTreeDisplayer() {
		// false turns off checkboxes on tree items.
		super(false);
	}
	
	/**
	 * Use the custom label provider {@link ThreadStackTreeLabelProvider}
	 * @param fieldsToDisplayProperties data properties
	 */
	protected void setLabelProvider(List<Data> fieldsToDisplayProperties) {
		treeViewer.setLabelProvider(new ThreadStackTreeLabelProvider(
				fieldsToDisplayProperties));
	}

	/**
	 * Refreshes the tree, including the labels of existing elements.
	 */
	public void refresh() {
		
		if (treeViewer != null) {
			// true also updates the labels of existing elements, not only the structure.
			treeViewer.refresh(true);
		}
	}
	
	protected void postInitialDisplayInitialise() {
		if (treeViewer != null) {
			treeViewer.refresh();

			// Expands four levels, the thread node plus its first stack frames, since each frame
			// nests under the one before.
			treeViewer.expandToLevel(EXPAND_DEPTH);
		}
	}
}
