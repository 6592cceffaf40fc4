/*
 * Menu action that sets an axis to the unit it is labelled with and notifies output-property
 * listeners. It is disabled when the axis already uses that unit, and the no-argument form is an
 * inert placeholder.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

import org.eclipse.jface.action.Action;

public class ChangeUnitsAction extends Action {

	private String units;
	private Axis axis;
	private OutputProperties outputProperties;
	private static final String NO_AXIS_MESSAGE = "..."; //$NON-NLS-1$
	
	public ChangeUnitsAction(Axis axis, String units, OutputProperties outputProperties) {
		super(units);
		this.axis = axis;
		this.units = units;
		this.outputProperties = outputProperties;
		if (axis.getUnits().equals(units)) {
			setEnabled (false);
		}
	}
	
	public ChangeUnitsAction () {
		super(NO_AXIS_MESSAGE);
		this.units = NO_AXIS_MESSAGE;
	}
	
	@Override
	public void run () {
		// Identity check: only the no-argument constructor stores this exact constant, and that
		// constructor leaves axis and outputProperties null.
		if (units != NO_AXIS_MESSAGE) {
			axis.setUnits(units);
			outputProperties.notifyListeners(false);
		}
	}

}
