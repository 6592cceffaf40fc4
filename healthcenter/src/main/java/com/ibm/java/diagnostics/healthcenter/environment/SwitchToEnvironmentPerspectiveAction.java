/*
 * Action that switches the workbench to the perspective whose id is passed to the superclass here.
 */
package com.ibm.java.diagnostics.healthcenter.environment;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

public class SwitchToEnvironmentPerspectiveAction extends SwitchPerspectiveAction {
	public SwitchToEnvironmentPerspectiveAction() {
        super("com.ibm.java.diagnostics.healthcenter.environment.perspective"); //$NON-NLS-1$
    }
}
