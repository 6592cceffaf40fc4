package com.ibm.java.diagnostics.memory.analyzer.util.legacy;

public class Node {

	/** Marks, if this node is a first level child */
	public boolean firstLevel;

	/** MAT objectId that this node is representing */
	public int objectId;

	/** If != -1, the MAT objectId node that is the parent of this node. */
	public int parentId = -1;

	public String label;

	public String prefix;

	public long shallowHeap;

	public long retainedHeap;

	/**
	 * Heap sizes start at -1 and label at null to mark them as not yet computed.
	 */
	public Node(int objectId, boolean firstLevel) {
		this.objectId = objectId;
		this.firstLevel = firstLevel;
		this.shallowHeap = -1;
		this.retainedHeap = -1;
	}

	public void setParentNode(Node parent) {
		// A parent that is a dummy node (negative id) leaves parentId at -1.
		if (parent != null && parent.objectId >= 0)
			this.parentId = parent.objectId;
	}

	@Override
	public int hashCode() {
		// Equality and hash go by objectId only, so two nodes for the same object compare equal.
		return objectId;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Node) {
			Node y = (Node) o;
			if (y.objectId == this.objectId)
				return true;
		}
		return super.equals(o);
	}
}
