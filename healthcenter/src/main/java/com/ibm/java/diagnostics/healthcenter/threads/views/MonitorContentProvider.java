/*
 * Supplies table rows for the thread details view. The rows are the data points of a
 * TwoDimensionalDataImpl input, and dispose and inputChanged do nothing.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableContentProvider;

import org.eclipse.jface.viewers.Viewer;

/**
 * Monitor content provider
 *
 */
public class MonitorContentProvider extends TableContentProvider {
	
	public Object[] internalGetElements(Object input) {
		// Any other input, null included, yields an empty array, so the table shows no rows.
		Object[] thingsToReturn = new Object[0];
		if (input instanceof TwoDimensionalDataImpl) {
			TwoDimensionalDataImpl multiData = (TwoDimensionalDataImpl) input;
			thingsToReturn = multiData.getDataPoints();
		}
		return thingsToReturn;
	}

	public void dispose() {
		// Nothing to do here
	}

	public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
		// Nothing to do here
	}	
	
}
