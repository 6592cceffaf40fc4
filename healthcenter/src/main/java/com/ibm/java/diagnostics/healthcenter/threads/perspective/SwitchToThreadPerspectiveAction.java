/*
 * Switches the workbench to the thread perspective by passing ThreadPerspective's class name, as
 * its id, to SwitchPerspectiveAction.
 */
package com.ibm.java.diagnostics.healthcenter.threads.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

/**
 * Action for switching the perspective.
 */
public class SwitchToThreadPerspectiveAction extends SwitchPerspectiveAction {

	public SwitchToThreadPerspectiveAction() {
		super("com.ibm.java.diagnostics.healthcenter.threads.perspective.ThreadPerspective"); //$NON-NLS-1$
	}

}
