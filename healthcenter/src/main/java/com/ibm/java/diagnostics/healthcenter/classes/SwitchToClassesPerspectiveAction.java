/*
 * Switches the workbench to the classes perspective by handing that perspective's ID to the shared
 * switch action.
 */
package com.ibm.java.diagnostics.healthcenter.classes;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

public class SwitchToClassesPerspectiveAction extends SwitchPerspectiveAction{

	public SwitchToClassesPerspectiveAction() {
		super("com.ibm.java.diagnostics.healthcenter.classes.perspective");
	}
}
