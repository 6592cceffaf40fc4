/*
 * Template-view action that restores the system default templates. It resets the shared
 * TemplateList and then refreshes the table viewer showing it.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions.templates;

import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.templates.TemplateList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Display the system default templates in the template view.
 * 
 */
public class ShowDefaultTemplatesAction extends Action {

  private static final String LABEL = Messages
      .getString("ShowDefaultTemplatesAction.label"); //$NON-NLS-1$

  private TemplateList list;
  private TableViewer viewer;

  public ShowDefaultTemplatesAction(TemplateList list, TableViewer viewer) {
    super(LABEL);
    this.list = list;
    this.viewer = viewer;
  }
  
  /**
   * @see org.eclipse.jface.action.Action#run()
   */
  public void run() {
    list.resetToDefaults();
    // The viewer does not see the list change by itself, so refresh() is needed for the table to
    // show the restored defaults.
    viewer.refresh();
  }
}
