package com.ibm.java.diagnostics.healthcenter.network.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

/**
 * Action for switching to the Network Perspective
 */
public class SwitchToNetworkPerspectiveAction extends SwitchPerspectiveAction {

	/**
	 * The constructor.
	 */
	public SwitchToNetworkPerspectiveAction() {
		// Passes this perspective's ID so the base action knows which perspective to open.
		super(NetworkPerspective.PERSPECTIVE_ID);
	}

}
