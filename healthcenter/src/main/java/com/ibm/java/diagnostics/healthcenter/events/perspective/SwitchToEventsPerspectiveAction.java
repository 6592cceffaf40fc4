/*
 * Switches to the events perspective by passing that perspective's identifier to the inherited
 * switch action.
 */
package com.ibm.java.diagnostics.healthcenter.events.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

public class SwitchToEventsPerspectiveAction extends SwitchPerspectiveAction {

	public SwitchToEventsPerspectiveAction() {
		super(EventsPerspective.PERSPECTIVE_ID);
	}

}
