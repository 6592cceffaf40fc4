/*
 * Workbench action that switches to the I/O perspective by passing that perspective's id to the
 * shared perspective-switching action.
 */
package com.ibm.java.diagnostics.healthcenter.io.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

public class SwitchToIOPerspectiveAction extends SwitchPerspectiveAction {

	public SwitchToIOPerspectiveAction() {
		super(IOPerspective.PERSPECTIVE_ID);
	}

}
