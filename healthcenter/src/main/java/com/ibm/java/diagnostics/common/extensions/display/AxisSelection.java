package com.ibm.java.diagnostics.common.extensions.display;

import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;

import org.eclipse.jface.viewers.ISelection;

/**
 * This class is a helper to provide selection capability to the common interface when an axis is selected.
 *
 */
public class AxisSelection implements ISelection
{	
	private Axis axis;

	/**
	 * Create a new AxisSelection object
	 * @param axis The Axis that has been selected
	 */
	public AxisSelection(Axis axis)
	{
		// Null is accepted without a check.
		this.axis = axis;
	}

	/**
	 * Get the Axis that has been selected
	 * @return The Axis that has been selected
	 */
	public Axis getAxis() {
		return axis;
	}

	/**
	 * Empty only when built with null, so callers can pass a null axis and get a cleared
	 * selection.
	 */
	@Override
	public boolean isEmpty() {
		//It's empty if we're pointing at a null axis
		if(axis == null) return true;
		return false;
	}
	
}
