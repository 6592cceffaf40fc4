/*
 * Switches the workbench to the Status perspective and attaches a listener. Whenever a perspective
 * whose id contains the adaptor id below is activated, the listener switches back to Status and
 * closes that perspective.
 */
package com.ibm.java.diagnostics.healthcenter.gui;

import com.ibm.java.diagnostics.healthcenter.gui.actions.SwitchPerspectiveAction;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener3;
import org.eclipse.ui.IWorkbenchPage;

public class SwitchToStatusPerspectiveAction extends SwitchPerspectiveAction {
	public SwitchToStatusPerspectiveAction() {
		super(StatusPerspective.PERSPECTIVE_ID);
	}

	@Override
	protected IPerspectiveListener3 createPerspectiveListener() {
		return new StatusPerspectiveListener(this);
	}

	protected static class StatusPerspectiveListener extends PerspectiveListener {
		/**
		 * Static, so every listener instance shares it. It stays true while this listener changes
		 * the perspective itself, so the activation events fired by setPerspective below do not
		 * re-enter the tidy-up.
		 */
		private static boolean activatingStatusPerspective = false;

		public StatusPerspectiveListener(SwitchPerspectiveAction switchPerspectiveAction) {
			super(switchPerspectiveAction);
		}

		@Override
		public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
			super.perspectiveActivated(page, perspective);

			String id = perspective.getId();

			boolean focusAcquiredByUsallyTransientPerspectiveFromIDE = id.contains("com.ibm.java.diagnostics.healthcenter.isa.HealthCenterAdaptor"); //$NON-NLS-1$

			if (focusAcquiredByUsallyTransientPerspectiveFromIDE &&
					!activatingStatusPerspective) {
				/*
				 * Tidy up this transient perspective from the IDE by switching
				 * back to the Status Perspective and closing the ISA perspective.
				 */
				activatingStatusPerspective = true;
				page.setPerspective(switchPerspectiveAction.getPerspectiveDescriptor());
				// Runs after Status is already active; the two false flags close the perspective
				// without saving parts and without closing the page.
				page.closePerspective(perspective, false, false);
				activatingStatusPerspective = false;
			}
		}

		@Override
		public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
			super.perspectiveDeactivated(page, perspective);
		}		
	}
}
