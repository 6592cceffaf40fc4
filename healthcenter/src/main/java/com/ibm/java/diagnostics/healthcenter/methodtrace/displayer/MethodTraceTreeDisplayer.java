/*
 * Shows method trace data in an SWT tree whose dispose, key-down, mouse-move and hover events all
 * go to one hover listener, and where Enter toggles the expansion of every selected node.
 * initialiseTree reads the Tree from treeViewer, so it must run after the superclass has built the
 * viewer. After the first display the viewer is refreshed and then expanded four levels.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.displayer;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeViewerHoverListener;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class MethodTraceTreeDisplayer extends TreeDataDisplayer {
	/**
	 * Number of levels passed to expandToLevel once the initial display is done.
	 */
	private static final int EXPAND_DEPTH = 4;

	protected Tree tree;

	public MethodTraceTreeDisplayer() {
		super(false);
	}

	/*
	 * Do not set the labelprovider but instead use the provided labelProvider
	 */
	@Override
	protected void setLabelProvider(List<Data> fieldsToDisplayProperties) {
	}

	@Override
	protected void initialiseTree(){
		super.initialiseTree();
		TreeViewerHoverListener treeListener = new TreeViewerHoverListener(treeViewer);
		// Kept in a field so the key listener below can read the current selection when a key is
		// pressed.
		tree = treeViewer.getTree();
		tree.addListener(SWT.Dispose, treeListener);
		tree.addListener(SWT.KeyDown, treeListener);
		tree.addListener(SWT.MouseMove, treeListener);
		tree.addListener(SWT.MouseHover, treeListener);
		/*
		 * Support using the keyboard to expand nodes
		 */
		tree.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent event) {
				// Key code 13 is carriage return, so only Enter toggles. Expanded items collapse
				// and collapsed ones expand, one toggle per selected item.
				if(event.keyCode == 13) {
					for(TreeItem item: tree.getSelection()) {
						item.setExpanded(!item.getExpanded());
					}
					// Refreshes with label updates after the toggles so the items are redrawn in
					// their new state.
					refresh();
					return;
				}
			}
		});
	}

	public void refresh() {
		// The viewer is null until the tree has been created, so a refresh requested earlier does
		// nothing.
		if (treeViewer != null){
			treeViewer.refresh(true);
		}
	}

	@Override
	protected void postInitialDisplayInitialise() {
		if (treeViewer != null){
			// Refreshes first so the content exists before expandToLevel walks it.
			treeViewer.refresh();
			treeViewer.expandToLevel(EXPAND_DEPTH);
		}
	}
}
