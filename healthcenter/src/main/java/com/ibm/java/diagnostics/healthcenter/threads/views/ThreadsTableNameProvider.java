/*
 * Supplies the text of the thread name column, taken from each thread point's comment; any other
 * element shows as an empty cell.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ThreadsTableNameProvider extends ColumnLabelProvider {
	
	@Override
	public String getText(Object element) {
		if (element instanceof ThreadDataPointImpl) {
			ThreadDataPointImpl dp = (ThreadDataPointImpl) element;
			return dp.getComment();
		}
		return ""; //$NON-NLS-1$
	}
}
