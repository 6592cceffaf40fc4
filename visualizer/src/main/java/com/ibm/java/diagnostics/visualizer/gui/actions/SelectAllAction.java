/*
 * Menu action that selects every entry of a DataMenu and tells output-property listeners about the
 * change once, with notifications suspended while the selection is made.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.gui.menus.DataMenu;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import org.eclipse.jface.action.Action;

public class SelectAllAction extends Action {

  private static final String SELECT_ALL = Messages.getString("SelectAllAction.select.all");
  private DataMenu menu;

  private OutputProperties outputProperties;

  public SelectAllAction(DataMenu menu, OutputProperties outputProperties) {
    super(SELECT_ALL);
    this.menu = menu;
    this.outputProperties = outputProperties;
  }
  
  @Override
  public void run() {
    // Notifications stay off while menu.selectAll() changes the selection. The single
    // notifyListeners() call comes before re-enabling, so listeners are told exactly once.
    outputProperties.disableNotifications();
    menu.selectAll();
    outputProperties.notifyListeners();
    outputProperties.enableNotifications();
  }
  
}
