/*
 * Tree displayer for method trace data. After the first display it refreshes the viewer and
 * expands one level. refresh also updates labels.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.views;

import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataDisplayer;

import org.eclipse.swt.widgets.Tree;

public class MethodTraceTreeDisplayer extends TreeDataDisplayer {

	/**
	 * Only the top level of the tree is opened on first display.
	 */
	private static final int EXPAND_DEPTH = 1;

	protected Tree tree;
	
	public MethodTraceTreeDisplayer() {
		super(false);
	}

	public void refresh() {
		if (treeViewer != null){
			treeViewer.refresh(true);
		}
	}
	
	@Override
	protected void postInitialDisplayInitialise() {
		if (treeViewer != null){
			treeViewer.refresh();
			treeViewer.expandToLevel(EXPAND_DEPTH);
		}
	}
}
