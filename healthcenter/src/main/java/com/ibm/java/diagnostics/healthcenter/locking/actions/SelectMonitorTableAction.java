/*
 * Provides a toolbar drop-down that chooses which of two monitor tables, Java monitors or system
 * monitors, the Locking view shows, and passes each choice to the shared LockingViewController as
 * a table label. Each time the menu is shown, getMenu builds a fresh radio menu, checks the item
 * that matches the controller's current label, and disposes the menu it built before. Clicking the
 * button itself (run) flips the controller between the two labels. Menu choices reach the
 * controller through one listener made in the constructor, and the controller then notifies its
 * own listeners, such as the table view.
 */
package com.ibm.java.diagnostics.healthcenter.locking.actions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;
import com.ibm.java.diagnostics.healthcenter.locking.Messages;
import com.ibm.java.diagnostics.healthcenter.locking.ui.views.LockingViewController;

import java.net.URL;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This {@link IAction} represents the user's drop-down menu selection for which monitoring data
 * set is to be displayed in the Monitor data table.
 * @see MonitorTableView
 * @see #getMenu(Control)
 */
public class SelectMonitorTableAction extends Action implements IMenuCreator {
  
  private final static Logger TRACE = LogFactory.getTrace(SelectMonitorTableAction.class);

  private final static String JAVA_MONITORS_LABEL = LockingLabels.JAVA_MONITORS_LABEL;
  
  private final static String SYSTEM_MONITORS_LABEL = LockingLabels.SYSTEM_MONITORS_LABEL;
  
  private final static String SELECT_MONITOR_TABLE_ACTION_LABEL = Messages.getString("Locking.selectMonitorTableActionText"); //$NON-NLS-1$
  
  /**
   * Drop-down menu being constructed for this action.
   */
  private Menu selectMonitorTableMenu;
  
  /**
   * Listener for table selection menu events.
   */
  private final SelectionListener listener;
  
  /**
   * Reference to this monitoring view's controller.
   */
  private final LockingViewController viewController;
  
  /**
   * Creates an instance of this action.
   * @param viewController controller of the Locking view
   */
  public SelectMonitorTableAction(LockingViewController viewController) {
    // The drop-down style makes the toolbar ask the registered IMenuCreator for the menu instead
    // of showing a plain button.
    super(SELECT_MONITOR_TABLE_ACTION_LABEL, IAction.AS_DROP_DOWN_MENU);
    // Any failure while building or loading the icon is only traced at fine level, so the action
    // is still created, just without an image.
    try {
      final ImageDescriptor selectMonitorTableImageDescriptor = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/filter_ps.gif")); //$NON-NLS-1$
      setImageDescriptor(selectMonitorTableImageDescriptor);
    } catch (Throwable e) {
      TRACE.fine(e.toString());
    }
    // Registers this object as its own menu creator, which is what makes getMenu(Control) get
    // called.
    setMenuCreator(this);
    this.viewController = viewController;
    // One listener instance is shared by every item of every menu this action builds.
    listener = createSelectionListener();
  }
  
  @Override
  public void dispose() {
    // Uses the same lock as getMenu's menu swap, so a dispose cannot interleave with a menu being
    // replaced.
    synchronized(this) {
      if(selectMonitorTableMenu != null) {
        selectMonitorTableMenu.dispose();  
      }
    }
  }
  
  @Override
  public Menu getMenu(Control parent) {
    // A new menu is built on every call rather than reusing the stored one.
    final Menu newMonitorTableMenu = new Menu(parent);
    
    final MenuItem showJavaMonitorsTable = new MenuItem(newMonitorTableMenu, SWT.RADIO);
    final MenuItem showSystemMonitorsTable = new MenuItem(newMonitorTableMenu, SWT.RADIO);
    
    showJavaMonitorsTable.setText(JAVA_MONITORS_LABEL);
    showJavaMonitorsTable.addSelectionListener(listener);
    
    showSystemMonitorsTable.setText(SYSTEM_MONITORS_LABEL);
    showSystemMonitorsTable.addSelectionListener(listener);
    
    // Any label other than the system one, including null, leaves the Java item checked.
    final String selectedMonitorTableLabel = viewController.getMonitorTableLabel();
    if(SYSTEM_MONITORS_LABEL.equals(selectedMonitorTableLabel)) {
      showSystemMonitorsTable.setSelection(true);
    } else {
      showJavaMonitorsTable.setSelection(true);
    }
    
    // The old menu is disposed only after its replacement is complete, so at most one menu is held
    // and released on dispose.
    synchronized(this) {
      if(selectMonitorTableMenu != null) {
        selectMonitorTableMenu.dispose();
      }
      selectMonitorTableMenu = newMonitorTableMenu;
    }
    return newMonitorTableMenu;
  }

  /**
   * Returning null means this action offers no submenu form.
   */
  @Override
  public Menu getMenu(Menu parent) {
    // required by interface
    return null;
  }

  @Override
  public void run() {
    super.run();
    // Toggles the label: system becomes Java, and anything else (Java, null or another label)
    // becomes system.
    final String currentMonitorTableLabel = viewController.getMonitorTableLabel();
    if(SYSTEM_MONITORS_LABEL.equals(currentMonitorTableLabel)) {
      viewController.setMonitorTableLabel(JAVA_MONITORS_LABEL);
    } else {
      viewController.setMonitorTableLabel(SYSTEM_MONITORS_LABEL);
    }
  }
  
  /**
   * Creates selection listener used in the drop-down menu.
   * @return the created listener
   */
  private SelectionListener createSelectionListener() {
    final SelectionListener listener = new SelectionAdapter() {
      
      @Override
      public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        // SWT radio items also send a selection event when they lose the check, so only the item
        // that is now checked is forwarded.
        if(e != null) {
          final MenuItem item = (MenuItem)e.widget;
          if(item.getSelection()) {
            // The item's text is used as the label, so the item texts must equal the label
            // constants that the controller and the view compare against.
            viewController.setMonitorTableLabel(item.getText());
          }
        }
      }
      
    };
    return listener;
  }

}
