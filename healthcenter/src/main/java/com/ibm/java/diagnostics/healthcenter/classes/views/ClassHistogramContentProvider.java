/*
 * Supplies the class histogram table's rows. A TwoDimensionalDataImpl input yields its data
 * points, and any other input yields no rows; dispose and input changes need no work.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableContentProvider;

import org.eclipse.jface.viewers.Viewer;

public class ClassHistogramContentProvider extends TableContentProvider {

	public Object[] internalGetElements(Object obj) {
		// Starts as an empty array so unrecognised input gives an empty table.
		Object[] thingsToReturn = new Object[0];
		if (obj instanceof TwoDimensionalDataImpl) {
			TwoDimensionalDataImpl data = (TwoDimensionalDataImpl) obj;
			
			thingsToReturn = data.getDataPoints();
		}
		return thingsToReturn;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
