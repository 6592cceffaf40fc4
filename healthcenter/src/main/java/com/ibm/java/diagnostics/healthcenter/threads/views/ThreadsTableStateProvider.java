/*
 * Supplies the text of the thread state column from each thread point's state; any other element
 * shows as an empty cell.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ThreadsTableStateProvider extends ColumnLabelProvider {
	
	@Override
	public String getText(Object element) {
		if (element instanceof ThreadDataPointImpl) {
			ThreadDataPointImpl dp = (ThreadDataPointImpl) element;
			return dp.getState();
		}
		return ""; //$NON-NLS-1$
	}
}
