/*
 * Supplies the rows of a JFace table: when the input is a TwoDimensionalDataImpl its data points
 * become the rows, and any other input yields an empty array rather than null, so the table shows
 * nothing.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views.oolallocations;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableContentProvider;

import org.eclipse.jface.viewers.Viewer;

public class OolAllocationDataContentProvider extends TableContentProvider {
	
	@Override
	public Object[] internalGetElements(Object inputElement) {
		Object[] thingsToReturn = new Object[0];

		if (inputElement instanceof TwoDimensionalDataImpl) {
			TwoDimensionalDataImpl inputData = (TwoDimensionalDataImpl) inputElement;
			thingsToReturn = inputData.getDataPoints();
		}

		return thingsToReturn;
	}


	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}
}
