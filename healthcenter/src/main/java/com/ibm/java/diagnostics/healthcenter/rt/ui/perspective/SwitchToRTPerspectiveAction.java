/*
 * A menu action that switches the workbench to the outlier-analysis perspective by its identifier.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

public class SwitchToRTPerspectiveAction extends SwitchPerspectiveAction {

	public SwitchToRTPerspectiveAction() {
		super(RTPerspective.PERSPECTIVE_ID);
	}

}
