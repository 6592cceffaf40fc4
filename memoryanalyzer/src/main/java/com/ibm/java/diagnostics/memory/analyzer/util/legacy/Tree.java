/*
 * Base result tree holding the snapshot and its used heap size, both set by initialize; the
 * no-argument constructor leaves them unset until a subclass calls initialize.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.legacy;

import org.eclipse.mat.query.IResultTree;
import org.eclipse.mat.query.ResultMetaData;
import org.eclipse.mat.snapshot.ISnapshot;

public abstract class Tree implements IResultTree {

	protected ISnapshot snapshot;

	protected double totalHeap;

	public Tree() {
	}

	public Tree(ISnapshot snapshot) {
		initialize(snapshot);
	}

	protected void initialize(ISnapshot snapshot) {
		this.snapshot = snapshot;
		this.totalHeap = snapshot.getSnapshotInfo().getUsedHeapSize();
	}

	public ResultMetaData getResultMetaData() {
		return null;
	}
}
