package com.ibm.java.diagnostics.idde.editors.invlog.outline;

import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

/**
 * An entry of the investigation log outline: a command (or a group of them) at a place in the
 * document. Selecting it reveals that offset in the editor.
 */
public class OutlineNode extends TreeParent {

	private final int offset;
	private final int length;

	public OutlineNode(String name, int offset, int length) {
		super(name);
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Entries are places in the document: the same command run twice gives two entries (by name
	 * alone the tree kept only the first).
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o) && (o instanceof OutlineNode) && (((OutlineNode) o).offset == offset);
	}

	@Override
	public int hashCode() {
		// Nodes that are equal are also equal under the superclass, so keeping its hash code stays
		// consistent with equals.
		return super.hashCode();
	}
}
