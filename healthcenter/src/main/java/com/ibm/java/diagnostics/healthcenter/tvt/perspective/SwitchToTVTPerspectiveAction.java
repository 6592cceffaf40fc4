/*
 * Action that switches the workbench to the TVT perspective by passing that perspective's
 * identifier to the generic perspective-switch action.
 */
package com.ibm.java.diagnostics.healthcenter.tvt.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

public class SwitchToTVTPerspectiveAction extends SwitchPerspectiveAction {
	
	public SwitchToTVTPerspectiveAction() {
		super(TVTPerspective.PERSPECTIVE_ID);
	}

}
