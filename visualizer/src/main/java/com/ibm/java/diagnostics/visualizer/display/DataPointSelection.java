package com.ibm.java.diagnostics.visualizer.display;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;

import org.eclipse.jface.viewers.ISelection;

/**
 * The DataPointSelection class models a selection of a DataPoint, used to specific behaviour of the
 * diagram at the receiver of the selection.
 * 
 */

public class DataPointSelection implements ISelection {

	/** A point that consists of the selection. */
	private DataPoint point;
	
	/**
	 * Instantiates a new data point selection.
	 * 
	 * @param point a point
	 */
	public DataPointSelection(DataPoint point) {
		// point may be null, which makes the selection empty.
		this.point = point;
	}
	
	/**
	 * Gets the data point of the selection.
	 * 
	 * @return the point
	 */
	public DataPoint getPoint() {
		return point;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelection#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// A selection without a point counts as empty.
		if ( point == null ) return true;
		else return false; 
	}

}
