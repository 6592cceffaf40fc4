/*
 * Workbench action that opens the method-profiling perspective by passing that perspective's id to
 * the shared switching superclass.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

public class SwitchToProfilingPerspectiveAction extends SwitchPerspectiveAction {

	public SwitchToProfilingPerspectiveAction() {
		super("com.ibm.java.diagnostics.healthcenter.methodprofiling.perspective");
	}
}
