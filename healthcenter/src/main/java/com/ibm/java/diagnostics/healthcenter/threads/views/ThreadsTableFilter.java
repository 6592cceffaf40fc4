/*
 * Keeps a thread row visible only when the filter's pattern is found anywhere in the thread's
 * comment text (a partial match via find is enough); elements of any other type are never hidden.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;

import org.eclipse.jface.viewers.Viewer;

public class ThreadsTableFilter extends AbstractTableFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// if the element is not of the right type, keep the element visible
		if (!(element instanceof ThreadDataPointImpl)) return true;
		
		ThreadDataPointImpl point = (ThreadDataPointImpl) element;
		if (matchPattern.matcher(point.getComment()).find()){
			return true;
		}
		else {
			return false;
		}
	}
}
