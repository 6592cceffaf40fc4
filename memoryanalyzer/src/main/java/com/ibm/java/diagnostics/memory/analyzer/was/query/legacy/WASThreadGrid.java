/*
 * Builds a tree of outgoing references from the given root objects; it adds nothing to
 * OutgoingReferencesTree beyond passing it the snapshot, roots and listener.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.legacy;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.util.IProgressListener;

public class WASThreadGrid extends OutgoingReferencesTree {

	public WASThreadGrid(ISnapshot snapshot, int[] roots, IProgressListener listener) throws SnapshotException {
		super(snapshot, roots, listener);
	}
}
