/*
 * Supplies the class name column text, reading the name straight from each data point's
 * class-loading event.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassLoadingDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider for the 'class name' column of the classes table
 *
 */
public class ClassesTableClassNameProvider extends ColumnLabelProvider {

	public String getText(Object element) {
		if (element instanceof ClassLoadingDataPointImpl) {
			ClassLoadingDataPointImpl dp = (ClassLoadingDataPointImpl)element;
			String className = dp.getClassLoadingEvent().getClassName();
			return className;
		}
		// Rows of any other type, including null, show a localized unavailable message instead of
		// a name.
		return Messages.getString("ClassesTableClassNameProvider.class.name.unavailable"); //$NON-NLS-1$
	}

}
