/*
 * Row filter for the open-files table. It keeps every element that is not an I/O data point, and
 * keeps an I/O data point only when the base filter's pattern occurs in its comment.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.io.IODataPointImpl;

import org.eclipse.jface.viewers.Viewer;

public class IOTableFilter extends AbstractTableFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (!(element instanceof IODataPointImpl)) {
			return true;
		}

		IODataPointImpl point = (IODataPointImpl)element;
		
		// find matches anywhere in the comment, so the pattern "log" keeps the name "/var/app.log"
		// even though it is not a full match.
		if (matchPattern.matcher(point.getComment()).find()) {
			return true;
		} else {
			return false;
		}
	}
}
