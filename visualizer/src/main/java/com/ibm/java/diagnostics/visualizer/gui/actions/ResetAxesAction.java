/*
 * Clears the user-set minimum and maximum on both axes, and shows the workbench's shared undo
 * icon.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ResetAxesAction extends Action{

	private static final String RESET_AXES = Messages.getString("ResetAxesAction.reset.axes");
	private OutputProperties outputProperties;

	public ResetAxesAction(OutputProperties properties){
		super(RESET_AXES);
		this.outputProperties = properties;
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_UNDO));
	}

	public void run() {
		// Notifications stay off across all four clears, so no listener sees the X limits reset
		// while the Y limits still hold their old values.
		outputProperties.disableNotifications();
		outputProperties.clearMinimumX();
		outputProperties.clearMaximumX();
		outputProperties.clearMinimumY();
		outputProperties.clearMaximumY();
		outputProperties.enableNotifications();
	}
}
