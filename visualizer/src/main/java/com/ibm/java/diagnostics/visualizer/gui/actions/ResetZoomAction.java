/*
 * Resets the zoom by setting both pairs of zoom limits back to 0 and 1, with notifications off
 * while the change is made.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import org.eclipse.jface.action.Action;

public class ResetZoomAction extends Action{

	private static final String RESET_AXES = Messages.getString("ResetZoomAction.reset.zoom");
	private OutputProperties outputProperties;

	public ResetZoomAction(OutputProperties properties){
		super(RESET_AXES);
		this.outputProperties = properties;
	}

	public void run() {
		outputProperties.disableNotifications();
		outputProperties.setZoomLimits(0d, 1d, 0d, 1d);
		outputProperties.enableNotifications();
	}
}
