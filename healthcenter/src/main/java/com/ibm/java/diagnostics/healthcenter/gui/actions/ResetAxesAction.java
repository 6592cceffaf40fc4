/*
 * Toolbar action, shown with the workbench's shared undo icon, that clears the stored minimum and
 * maximum of both the x and y axes in a chart's output properties.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ResetAxesAction extends Action {
	
	private static final String RESET_AXES = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("ResetAxesAction.reset.axes"); //$NON-NLS-1$
	private OutputProperties outputProperties;

	public ResetAxesAction(OutputProperties properties) {
		super(RESET_AXES);
		outputProperties = properties;
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_UNDO));
	}

	@Override
	public void run() {
		// Notifications stay off during the four clears. Listeners are then told once, by the
		// explicit notifyListeners call, after all four bounds are gone.
		outputProperties.disableNotifications();
		
		outputProperties.clearMinimumX();
		outputProperties.clearMaximumX();
		
		outputProperties.clearMinimumY();
		outputProperties.clearMaximumY();
		
		outputProperties.enableNotifications();
		outputProperties.notifyListeners(true);
	}
}
