/*
 * Gives the count cell text for a class histogram row by turning the point's count into decimal
 * digits.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ClassHistogramCountProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		
		// Rows that are not histogram points get an empty cell.
		String countString = "";
		
		if (element instanceof ClassHistogramDataPointImpl) {
			ClassHistogramDataPointImpl point = (ClassHistogramDataPointImpl) element;
			
			Long count = new Long(point.getCount());
			countString = count.toString();
		}

		return countString;
	}

}
