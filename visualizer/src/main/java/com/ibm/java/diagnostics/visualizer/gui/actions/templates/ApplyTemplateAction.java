/*
 * Template-table action that applies the selected template. It imports that template's
 * preferences, then tells every open tabbed visualizer editor to refresh through notifyEditors().
 * Enablement follows the table selection through the two selectionChanged callbacks. Errors are
 * printed and shown to the user in a warning dialog.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions.templates;

import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.templates.Template;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Import preferences, then notify editors.
 * 
 */
public class ApplyTemplateAction extends BasicTemplateAction implements IWorkbenchWindowActionDelegate,
    ISelectionChangedListener {

  private static final String IMPORT = Messages.getString("ApplyTemplateAction"); //$NON-NLS-1$

  public ApplyTemplateAction(TableViewer viewer) {
    super(viewer);
    setText(IMPORT);
  }

  /**
   * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
   */
  public void dispose() {
    // After this, window is null, so later runs that reach window.getShell() or notifyEditors()
    // need init() to be called again.
    window = null;
  }

  /**
   * @see org.eclipse.jface.action.IAction#run()
   */
  public void run() {
    try {
      // getTemplate() returns null when nothing or a non-template is selected. In that case no
      // preferences are imported, but editors are still notified.
      Template template = getTemplate();
      if (template != null) {
        template.importPreferences();
      }
      notifyEditors();
    } catch (Exception ex) {
      ex.printStackTrace();
      // Any failure, whether from the import or the editor notification, ends here. This needs
      // window to have been set through init().
      MessageDialog.openWarning(window.getShell(), ex.getClass().getName(), ex.getMessage());
    }
  }

  /**
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(
   *      org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection) {
    // Any non-null selection enables the action, even an empty one. The listener variant below
    // also checks for emptiness.
    if (selection != null) {
      setEnabled(true);
    } else {
      setEnabled(false);
    }
  }
  
  /**
   * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(
   *      org.eclipse.jface.viewers.SelectionChangedEvent)
   */
  public void selectionChanged(SelectionChangedEvent event) {
    if (event.getSelection().isEmpty()) {
      setEnabled(false);
    } else {
      setEnabled(true);
    }
  }

}
