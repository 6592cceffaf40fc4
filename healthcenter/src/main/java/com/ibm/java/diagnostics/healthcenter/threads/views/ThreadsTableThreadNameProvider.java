/*
 * Supplies the label the table displayer uses for each row, taken from the thread point's comment;
 * any other element gets a localized unavailable message instead.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.healthcenter.threads.Messages;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ThreadsTableThreadNameProvider extends ColumnLabelProvider {
	
	@Override
	public String getText(Object element) {
		if (element instanceof ThreadDataPointImpl) {
			ThreadDataPointImpl dp = (ThreadDataPointImpl) element;
			String threadName = dp.getComment();
			return threadName;
		}
		return Messages.getString("ClassesTableClassNameProvider.class.name.unavailable"); //$NON-NLS-1$
	}
}
