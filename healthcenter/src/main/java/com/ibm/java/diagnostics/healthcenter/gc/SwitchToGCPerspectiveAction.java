package com.ibm.java.diagnostics.healthcenter.gc;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

/**
 * Action to switch to the GC perspective.
 */
public class SwitchToGCPerspectiveAction extends SwitchPerspectiveAction {

	/**
	 * Create the action
	 */
	public SwitchToGCPerspectiveAction() {
		// This id must match the id the GC perspective is registered under, or the switch finds no
		// perspective.
		super("com.ibm.java.diagnostics.healthcenter.gc.perspective"); //$NON-NLS-1$
	}
}
