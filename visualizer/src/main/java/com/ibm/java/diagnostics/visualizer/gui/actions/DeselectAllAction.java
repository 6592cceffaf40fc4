/*
 * A menu entry that clears every selection in a data menu and then sends a single property
 * notification.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.gui.menus.DataMenu;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import org.eclipse.jface.action.Action;

public class DeselectAllAction extends Action{

	private static final String DESELECT_ALL = Messages.getString("DeselectAllAction.deselect.all");
	private DataMenu menu;
	private OutputProperties outputProperties;

	public DeselectAllAction(DataMenu menu, OutputProperties outputProperties){
		super(DESELECT_ALL);
		this.menu = menu;
		this.outputProperties = outputProperties;
	}
	
	public void run() {
		
		// Notifications stay off while the menu clears each item. notifyListeners is then called
		// once before notifications are turned back on.
		outputProperties.disableNotifications();
		menu.deselectAll();
		outputProperties.notifyListeners();
		outputProperties.enableNotifications();
		
	}
	
	public void setEnabled(boolean b) {
		super.setEnabled(b);
	}

}
