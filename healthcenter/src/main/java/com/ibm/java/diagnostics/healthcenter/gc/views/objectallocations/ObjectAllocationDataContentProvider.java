/*
 * Supplies table rows from two-dimensional data by returning its data points; any other input
 * gives an empty array, and dispose and inputChanged do nothing.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views.objectallocations;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableContentProvider;

import org.eclipse.jface.viewers.Viewer;

public class ObjectAllocationDataContentProvider extends TableContentProvider {

	public Object[] internalGetElements(Object obj) {
		// An empty default means input that does not match yields no rows rather than null.
		Object[] thingsToReturn = new Object[] {};
		if (obj instanceof TwoDimensionalDataImpl) {
			thingsToReturn = ((TwoDimensionalDataImpl) obj).getDataPoints();
		}
		return thingsToReturn;

	}

	public void dispose() {}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

}
