/*
 * Tree displayer for call site trees: it labels nodes with CallSiteTreeLabelProvider, orders them
 * with CallSiteTreePercentSorter, adds call site hover text, lets Enter toggle expansion of the
 * selected items, and opens the first levels after the first display.
 */
package com.ibm.java.diagnostics.healthcenter.stacks.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeViewerHoverListener;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class extends the TreeDataDisplayer but uses
 * CallSiteTreeLabelProvider
 * 
 * @see CallSiteTreeLabelProvider
 * 
 */
public class CallSiteTreeDisplayer extends TreeDataDisplayer {

	/**
	 * Number of levels expandToLevel opens after the first display.
	 */
	private static final int EXPAND_DEPTH = 4;
	protected Tree tree;

	public CallSiteTreeDisplayer() {
		super(false);
	}

	protected void setLabelProvider(List<Data> fieldsToDisplayProperties) {
		treeViewer.setLabelProvider(new CallSiteTreeLabelProvider(fieldsToDisplayProperties));
		treeViewer.setSorter(new CallSiteTreePercentSorter());
	}

	@Override
	protected void initialiseTree(){
		super.initialiseTree();
		// One listener handles dispose, key down, mouse move and hover events on the tree.
		TreeViewerHoverListener treeListener = new CallSiteTreeViewerHoverListener(treeViewer);
		tree = treeViewer.getTree();
		tree.addListener(SWT.Dispose, treeListener);
		tree.addListener(SWT.KeyDown, treeListener);
		tree.addListener(SWT.MouseMove, treeListener);
		tree.addListener(SWT.MouseHover, treeListener);
		tree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					// This acts as a toggle for the expanded state.
					for (TreeItem item : tree.getSelection()) {
						item.setExpanded(!item.getExpanded());
					}
					// refresh(true) updates labels as well as structure after the expansion
					// changes.
					refresh();
				}
			}
		});
	}
	
	/**
	 * Refresh the tree, including its labels.
	 */
	public void refresh() {
		// Does nothing while treeViewer is null.
		if (treeViewer != null) {
			treeViewer.refresh(true);
		}
	}

	@Override
	protected void postInitialDisplayInitialise() {
		if (treeViewer != null) {
			// Refresh first so the content is in place before expanding to EXPAND_DEPTH levels.
			treeViewer.refresh();
			treeViewer.expandToLevel(EXPAND_DEPTH);
		}
	}
	
}
