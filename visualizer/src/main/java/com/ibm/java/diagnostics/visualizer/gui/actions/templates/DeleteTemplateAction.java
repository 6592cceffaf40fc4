package com.ibm.java.diagnostics.visualizer.gui.actions.templates;

import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.templates.Template;
import com.ibm.java.diagnostics.visualizer.impl.templates.TemplateList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Delete an existing template from Template Manager
 * 
 */
public class DeleteTemplateAction extends BasicTemplateAction {

  private static final String DELETE = Messages.getString("DeleteTemplateAction.delete"); //$NON-NLS-1$
  private TemplateList templateList;

  /**
   * Constructor which calls the superclass to initialise itself
   * 
   * @param list
   * @param viewer
   */
  public DeleteTemplateAction(TemplateList list, TableViewer viewer) {
    super(viewer);
    this.templateList = list;
    setText(DELETE);
  }

  /**
   * Deletes Template from Template Table and List of Templates
   * 
   */
  @Override
  public void run() {
    try {
      Template template = getTemplate();
      if (template != null) {
        templateList.delete(template);
      }
      // Refreshes even when nothing was selected or deleted.
      viewer.refresh();
    } catch (Exception ex) {
      // Failures show as a warning; this needs window set through init.
      MessageDialog.openWarning(window.getShell(), ex.getClass().getName(), ex.getMessage());
    }
  }

}
