/*
 * Expands a given element in a tree view's viewer, then refreshes that element and its subtree,
 * including labels.
 */
package com.ibm.java.diagnostics.idde.views.tree.refresh;

import com.ibm.java.diagnostics.idde.views.tree.AbstractTreeView;

public class RefreshNodeExpand implements IRefreshAction {
	private final AbstractTreeView view;
	private Object node = null;

	public RefreshNodeExpand(AbstractTreeView view) {
		this.view = view;
	}

	/**
	 * Must be called before run, because the constructor leaves the node null.
	 */
	public void setNode(Object obj) {
		node = obj;
	}

	@Override
	public void run() {
		view.getViewer().setExpandedState(node, true);
		view.getViewer().refresh(node, true);
	}
}
