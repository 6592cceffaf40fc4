/*
 * Gives the name cell text for a class histogram row, taken from the point's comment.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ClassHistogramNameProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {

		// Rows that are not histogram points get an empty cell.
		String nameString = "";
		
		if (element instanceof ClassHistogramDataPointImpl) {
			ClassHistogramDataPointImpl point = (ClassHistogramDataPointImpl) element;
			
			nameString = point.getComment();
		}

		return nameString;
	}

}
