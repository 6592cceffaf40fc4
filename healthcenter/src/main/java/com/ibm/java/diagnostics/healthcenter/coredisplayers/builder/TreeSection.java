/*
 * Renders its children as an indented text tree for the TEXT format and leaves other formats to
 * the parent. Each node prints its name on its own line, and its children follow, each prefixed by
 * padding and '-'.
 */
package com.ibm.java.diagnostics.healthcenter.coredisplayers.builder;

public class TreeSection extends Container {

	public TreeSection(final Container parent) {
		super(parent, "section"); //$NON-NLS-1$
		this.setAttribute("type", "tree"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString(Format format) {
		if (format.equals(Format.TEXT)) {
			StringBuilder builder = new StringBuilder();
			for (Container child : children) {
				getText(builder, child, 0);
			}
			return builder.toString();
		} else {
			return super.toString(format);
		}
	}

	/**
	 * Writes three characters per level, the third of each being '|', so depth 2 gives "  |  |"
	 * before the child's '-'.
	 */
	private void pad(StringBuilder builder, final int depth) {
		final int padSize = 3;
		for (int i = 0; i < depth * padSize; i++) {
			if (i % padSize == (padSize - 1)) {
				builder.append('|');
			} else {
				builder.append(' ');
			}
		}
	}

	private void getText(StringBuilder builder, Container parent, int depth) {
		builder.append(parent.name);
		builder.append("\n"); //$NON-NLS-1$
		if (parent.children != null) {
			++depth;
			for (Container child : parent.children) {
				pad(builder, depth);
				builder.append('-');
				getText(builder, child, depth);
			}
		}
	}
}
