package com.ibm.java.diagnostics.visualizer.display;

import com.ibm.java.diagnostics.visualizer.data.axes.DataAxis;

import org.eclipse.jface.viewers.ISelection;

/**
 * The AxisSelection class models a selection of a DataAxis, used to specific behaviour of the
 * diagram at the receiver of the selection.
 *
 */

public class AxisSelection implements ISelection {

	/** An axis that consists of the selection. */
	private DataAxis axis;
	
	/**
	 * Instantiates a new axis selection.
	 * 
	 * @param axis an axis
	 */
	public AxisSelection(DataAxis axis) {
		this.axis = axis;
	}
	
	/**
	 * Gets the axis at the base of the selection.
	 * 
	 * @return the axis
	 */
	public DataAxis getAxis() {
		return axis;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelection#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// A selection built with a null axis counts as empty.
		if ( axis == null ) return true;
		else return false; 
	}

	/**
	 * To string.
	 *
	 * @return Text representation
	 */
	@Override
	public String toString() {
		// Requires a non-null axis; check isEmpty first.
		return axis.toString();
	}
	
}
