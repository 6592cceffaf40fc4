package com.ibm.java.diagnostics.visualizer.gui.actions.templates;

import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.templates.TemplateList;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.prefs.Preferences;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

/**
 * Action for exporting preferences to a file chosen by the user. The file will have an extension of
 * .epf.
 * 
 */
public class ExportTemplateAction extends AbstractTemplateAction {

  private static final String EXPORT = Messages.getString("ExportTemplateAction.export"); //$NON-NLS-1$

  /**
   * Constructor without a viewer; the template view is looked up when a template is exported.
   */
  public ExportTemplateAction() {
    // Null list and viewer make updateTemplateView find the open template view after a successful
    // export.
    this(null, null);
  }

  /**
   * Constructor that uses a viewer for use in exporting Template through the TemplateView.
   * 
   * @param list
   * @param viewer
   */
  public ExportTemplateAction(TemplateList list, TableViewer viewer) {
    super(list, viewer);
    setText(EXPORT);
  }

  /**
   * If file is not null, do export to that File. If file is null, do nothing
   * 
   * @see com.ibm.java.diagnostics.visualizer.gui.actions.AbstractFileAction#internalRun(java.io.File)
   */
  @Override
  public void internalRun(File file) {

    if (file == null) {
      return;
    }

    try {

      // Get the preferences node.
      Preferences prefs = Preferences.userRoot().node("com/ibm/java/diagnostics/visualizer/prefs"); //$NON-NLS-1$
      
      OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
      prefs.exportSubtree(os);
      os.close();
      // Reached only after the write succeeds, so a failed export adds no template entry.
      updateTemplateView(file);
    } catch (Exception ex) {
      MessageDialog.openWarning(window.getShell(), ex.getClass().getName(), ex.getMessage());
    }
  }

  /**
   * @see com.ibm.java.diagnostics.visualizer.gui.actions.AbstractFileAction#getDialogStyle()
   */
  @Override
  protected int getDialogStyle() {
    return SWT.SAVE;
  }

  /**
   * @see com.ibm.java.diagnostics.visualizer.gui.actions.AbstractFileAction#getDialogName()
   */
  @Override
  protected String getDialogName() {
    return EXPORT;
  }

}
