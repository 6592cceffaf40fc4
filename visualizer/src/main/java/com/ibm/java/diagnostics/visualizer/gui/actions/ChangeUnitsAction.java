/*
 * A menu entry that sets one axis to one unit in the output properties, and starts disabled when
 * that unit is already the current one. The no-argument form is a placeholder labelled with an
 * ellipsis.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.data.axes.DataAxis;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import org.eclipse.jface.action.Action;

public class ChangeUnitsAction extends Action{

	private String units;
	private DataAxis axis;
	private OutputProperties outputProperties;
	private static final String ELLIPSIS = "...";

	public ChangeUnitsAction(DataAxis axis, String units, OutputProperties outputProperties){
		super(units);
		this.axis = axis;
		this.units = units;
		this.outputProperties = outputProperties;
		if (outputProperties.getUnits(axis.getAxis()).equals(units)){
			setEnabled(false);
		}
	}
	
	/*
	 * This is a dummy action, used when there's no data
	 */
	public ChangeUnitsAction(){
		super(ELLIPSIS);
		units = ELLIPSIS;
	}
	
	public void run() {
		// This compares by reference with ELLIPSIS, which only the placeholder constructor
		// assigns; the placeholder has no axis or properties to update.
		if (units != ELLIPSIS){
			outputProperties.setUnits(axis.getAxis(), units);
		}
	}

}
