/*
 * Switches the workbench to the memory perspective by passing its ID to the shared switching
 * action.
 */
package com.ibm.java.diagnostics.healthcenter.memory.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

public class SwitchToMemoryPerspectiveAction extends SwitchPerspectiveAction {
	public SwitchToMemoryPerspectiveAction() {
		super("com.ibm.java.diagnostics.healthcenter.memory.perspective.MemoryPerspective");
	}
}
