/*
 * Action that switches the workbench to the method trace perspective by handing that perspective's
 * ID string to the shared switching base class.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

public class SwitchToMethodTracePerspectiveAction extends SwitchPerspectiveAction {
	public SwitchToMethodTracePerspectiveAction() {
		super("com.ibm.java.diagnostics.healthcenter.methodtrace.perspective.MethodTracePerspective"); //$NON-NLS-1$
	}
}
