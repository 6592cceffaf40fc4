/*
 * Switches to the Locking perspective by passing that perspective's identifier to the base
 * perspective-switch action.
 */
package com.ibm.java.diagnostics.healthcenter.locking.ui.perspective;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

public class SwitchToLockingPerspectiveAction extends SwitchPerspectiveAction {
	
	
public SwitchToLockingPerspectiveAction() {
	super("com.ibm.java.diagnostics.healthcenter.locking.ui.perspective.LockingPerspective");
}

}
