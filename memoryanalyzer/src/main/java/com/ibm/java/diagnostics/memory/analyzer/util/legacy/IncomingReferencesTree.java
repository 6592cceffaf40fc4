/*
 * Expands each node into the objects that reference it, so going down the tree walks references
 * backwards; all row handling is inherited from DefaultTree.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.legacy;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.util.IProgressListener;

public class IncomingReferencesTree extends DefaultTree {

	public IncomingReferencesTree(ISnapshot snapshot, int[] roots, IProgressListener listener) throws SnapshotException {
		super(snapshot, roots, listener);
	}

	@Override
	protected int[] getChildNodes(ISnapshot snapshot, int id) throws SnapshotException {
		return snapshot.getInboundRefererIds(id);
	}
}
