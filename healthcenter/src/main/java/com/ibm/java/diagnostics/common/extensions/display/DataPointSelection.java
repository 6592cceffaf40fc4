package com.ibm.java.diagnostics.common.extensions.display;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;

import org.eclipse.jface.viewers.ISelection;

/**
 * This class is a helper to provide selection capability to the common interface when a DataPoint is selected.
 * 
 */
public class DataPointSelection implements ISelection
{	
	private DataPoint point;

	/**
	 * Create a new DataPointSelection object
	 * @param point The DataPoint that has been selected
	 */
	public DataPointSelection(DataPoint point) {
		// A null point is stored as given and makes this selection empty.
		this.point = point;
	}

	/**
	 * Get the DataPoint that has been selected
	 * @return The DataPoint that has been selected
	 */
	public DataPoint getPoint() {
		return point;
	}
	
	/**
	 * Only a null point counts as empty. Any non-null point is a real selection, whatever its
	 * contents.
	 */
	@Override
	public boolean isEmpty() {
		//It's empty if we're pointing at a null DataPoint
		if(point == null) return true;
		return false;
	}

	
}
