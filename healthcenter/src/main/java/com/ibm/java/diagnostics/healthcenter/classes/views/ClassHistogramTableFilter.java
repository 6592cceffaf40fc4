/*
 * Keeps class histogram rows whose class name contains a match for the filter's pattern.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;

import org.eclipse.jface.viewers.Viewer;

public class ClassHistogramTableFilter extends AbstractTableFilter {
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Anything other than a histogram point always stays visible.
		if (!(element instanceof ClassHistogramDataPointImpl))
			return true;

		ClassHistogramDataPointImpl point = (ClassHistogramDataPointImpl) element;

		// find() matches anywhere in the name, so the pattern String keeps both java.lang.String
		// and java.lang.StringBuilder.
		if (matchPattern.matcher(point.getComment()).find())
			return true;

		return false;
	}

}
