/*
 * Supplies table rows from any TwoDimensionalData input by returning its data points; other input
 * gives no rows, and dispose and input changes need no work.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableContentProvider;

import org.eclipse.jface.viewers.Viewer;

public class ClassesDataContentProvider extends TableContentProvider {

	public Object[] internalGetElements(Object obj) {
		// Starts as an empty array so unrecognised input gives an empty table.
		Object[] thingsToReturn = new Object[0];
		if (obj instanceof TwoDimensionalData) {
			TwoDimensionalData data = (TwoDimensionalData) obj;
			
			thingsToReturn = data.getDataPoints();
		}
		return thingsToReturn;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
