/*
 * Carries a context id, its ContextNode and a workspace resource as an IRefreshAction whose run
 * does nothing. Any work is left to the code that reads the three getters.
 */
package com.ibm.java.diagnostics.idde.views.tree.refresh;

import com.ibm.java.diagnostics.idde.views.pdnavigator.ContextNode;

import org.eclipse.core.resources.IResource;

public class RefreshContextChange implements IRefreshAction {
	private int newSelectedContext = -1;
	private ContextNode node = null;
	private IResource resource = null;

	public RefreshContextChange(int contextId, ContextNode node, IResource res) {
		this.newSelectedContext = contextId;
		this.node = node;
		this.resource = res;
	}

	public ContextNode getNode() {
		return node;
	}

	public int getSelectedItem() {
		return newSelectedContext;
	}

	public IResource getResource() {
		return resource;
	}

	@Override
	public void run() {
	}
}
