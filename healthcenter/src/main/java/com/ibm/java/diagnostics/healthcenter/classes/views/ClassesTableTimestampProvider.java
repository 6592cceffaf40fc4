/*
 * Supplies the timestamp column text, formatting each data point's x value with its units.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassLoadingDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider for the timestamp column of the classes table
 *
 */
public class ClassesTableTimestampProvider extends ColumnLabelProvider {

	public String getText(Object element) {
		if (element instanceof ClassLoadingDataPointImpl) {
			ClassLoadingDataPointImpl dp = (ClassLoadingDataPointImpl)element;
			return dp.formatXWithUnits();
		}
		// Other row types show a localized unavailable message instead of a time.
		return Messages.getString("ClassesTableTimestampProvider.unavailable"); //$NON-NLS-1$
	}

}
