/*
 * Action that switches the workbench to the CPU perspective by handing its identifier to the
 * shared switching action.
 */
package com.ibm.java.diagnostics.healthcenter.cpu.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

public class SwitchToCpuPerspectiveAction extends SwitchPerspectiveAction {

	public SwitchToCpuPerspectiveAction() {
		super(CpuPerspective.PERSPECTIVE_ID);
	}
	
}
