package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts a table or tree viewer's elements with a column's element comparator.
 */
public class JFaceTableDisplayerViewerComparator extends ViewerComparator {
	private final Comparator<Object> comparator;

	public JFaceTableDisplayerViewerComparator(Comparator<Object> comparator) {
		this.comparator = comparator;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// The viewer argument is ignored; the order comes only from the column comparator.
		return comparator.compare(e1, e2);
	}
}
