/*
 * Decides which rows of the classes table stay visible by searching each class name with the
 * pattern held by the parent filter; rows of other types are always kept.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassLoadingDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;

import org.eclipse.jface.viewers.Viewer;

/**
 * The filter (as a view filter on the table view)
 * @see AbstractTableFilter
 *
 */
public class ClassesTableFilter extends AbstractTableFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (!(element instanceof ClassLoadingDataPointImpl)) {
			return true;
		} else {
			ClassLoadingDataPointImpl point = (ClassLoadingDataPointImpl)element;
			// find() accepts a match anywhere in the name, so the pattern need not cover the whole
			// name.
			if (matchPattern.matcher(point.getClassLoadingEvent().getClassName()).find()) {
				return true;
			}
			return false;
		}
	}

}
