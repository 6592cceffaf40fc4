/*
 * Restores the tree view's saved state, then refreshes the whole viewer so that the restored state
 * is shown.
 */
package com.ibm.java.diagnostics.idde.views.tree.refresh;

import com.ibm.java.diagnostics.idde.views.tree.AbstractTreeView;

public class RefreshRestoreState implements IRefreshAction {
	private final AbstractTreeView view;

	public RefreshRestoreState(AbstractTreeView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.restoreState();
		view.getViewer().refresh();
	}
}
