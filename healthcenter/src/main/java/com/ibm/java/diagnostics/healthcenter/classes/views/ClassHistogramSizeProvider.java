/*
 * Gives the size cell text for a class histogram row, formatted with units by the point itself.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ClassHistogramSizeProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {

		String sizeString = "";
		
		if (element instanceof ClassHistogramDataPointImpl) {
			ClassHistogramDataPointImpl point = (ClassHistogramDataPointImpl) element;
			
			// The text is the point's Y value with its units, not the raw getSize number the
			// comparator sorts on.
			sizeString = point.formatYWithUnits();
		}

		return sizeString;
	}
}
