package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableContentProvider;

import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies table rows from a 2D data set; dispose and input changes need no handling because it
 * holds no state between calls.
 */
public class ThreadsContentProvider extends TableContentProvider {

	/* 
	 * Returns the data points of a 2D data set as the table elements;
	 * any other input gives no elements
	 */
	public Object[] internalGetElements(Object obj) {
		// Starts as an empty array so non-matching input yields zero rows rather than null.
		Object[] thingsToReturn = new Object[0];
		if (obj instanceof TwoDimensionalDataImpl){
			thingsToReturn = ((TwoDimensionalDataImpl) obj).getDataPoints();
		}
		return thingsToReturn;
	}

	@Override
	public void dispose() {
		// no op
	}

	@Override
	public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
		// no op
	}
}
