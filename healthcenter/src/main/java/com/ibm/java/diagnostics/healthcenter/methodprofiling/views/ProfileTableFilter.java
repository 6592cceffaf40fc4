/*
 * Narrows a method profile table to the rows that match a filter.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;

import org.eclipse.jface.viewers.Viewer;

/**
 * Keeps the method profile rows whose method name (column 1) matches the filter text.
 */
public class ProfileTableFilter extends AbstractTableFilter {

	private static final int METHOD_COLUMN = 1;

	/**
	 * Any element that is not a TableDataRow passes unfiltered.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (!(element instanceof TableDataRow)) {
			return true;
		}
		Object method = ((TableDataRow) element).get(METHOD_COLUMN);
		// A null method cell drops the row. find() accepts a match anywhere in the text, so the
		// pattern "work" keeps "com.example.App.work()".
		return method != null && matchPattern.matcher(method.toString()).find();
	}
}
