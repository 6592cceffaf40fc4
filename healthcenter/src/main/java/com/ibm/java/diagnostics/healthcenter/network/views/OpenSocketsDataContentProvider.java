package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableContentProvider;

import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies a table with the data points of a two-dimensional data set; any other input yields an
 * empty array, never null.
 */
public class OpenSocketsDataContentProvider extends TableContentProvider {

	@Override
	public Object[] internalGetElements(Object obj) {
		Object[] thingsToReturn = new Object[0];
		if(obj instanceof TwoDimensionalDataImpl){
			thingsToReturn = ((TwoDimensionalDataImpl)obj).getDataPoints();
		}
		return thingsToReturn;
	}
	
	/**
	 * Called when the input changes.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * Disposes of this content provider. This is called by the viewer when it is disposed.
	 * <p>
	 * The viewer should not be updated during this call, as it might be
	 * in the process of being disposed.
	 * </p>
	 */
	public void dispose() {
	}

	
	
	
}
