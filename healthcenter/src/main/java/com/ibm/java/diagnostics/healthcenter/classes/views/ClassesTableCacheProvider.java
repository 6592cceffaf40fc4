/*
 * Supplies the cached column text of the classes table, mapping each class-loading data point to a
 * yes or no message from the message bundle.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassLoadingDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider for the cached column of the classes table
 *
 */
public class ClassesTableCacheProvider extends ColumnLabelProvider {

	private static final String NO = Messages.getString("ClassesTableCacheProvider.no"); //$NON-NLS-1$
	private static final String YES = Messages.getString("ClassesTableCacheProvider.yes"); //$NON-NLS-1$
	private static final String UNAVAILABLE = Messages.getString("ClassesTableCacheProvider.unavailable"); //$NON-NLS-1$
	
	public String getText(Object element) {
		if (element instanceof ClassLoadingDataPointImpl) {
			ClassLoadingDataPointImpl dp = (ClassLoadingDataPointImpl)element;
			return dp.getClassLoadingEvent().wasCachedInSharedClasses() ? YES : NO;
		}
		// Any row that is not a class-loading data point, including null, gets the unavailable
		// message rather than yes or no.
		return UNAVAILABLE;
	}

}
