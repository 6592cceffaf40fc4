/*
 * Shared base for the import and export template actions. queryFile() shows an open or save
 * FileDialog, whose style and title come from the subclass, and always returns a path ending in
 * ".epf". After a subclass handles that file, updateTemplateView() adds it as a FileTemplate to
 * the template table. The list and viewer may be null at construction. They are then found lazily
 * from the template view on the active workbench page the first time a file is added, and cached
 * for later calls.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions.templates;

import com.ibm.java.diagnostics.visualizer.gui.actions.AbstractFileAction;
import com.ibm.java.diagnostics.visualizer.gui.views.templates.TemplateView;
import com.ibm.java.diagnostics.visualizer.impl.templates.FileTemplate;
import com.ibm.java.diagnostics.visualizer.impl.templates.TemplateList;

import java.io.File;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;

/**
 * Base class for import and export actions.
 *
 */
public abstract class AbstractTemplateAction extends AbstractFileAction {
  
  private static final String[] EPF_FILTER = { "*.epf" }; //$NON-NLS-1$
  private static final String EPF_SUFFIX = ".epf"; //$NON-NLS-1$

  /**
   * Either supplied by the constructor or filled in together with viewer from the TemplateView.
   * They are only used once viewer is non-null.
   */
  private TemplateList list;
  private TableViewer viewer;

  protected AbstractTemplateAction(TemplateList list, TableViewer viewer) {
    this.list = list;
    this.viewer = viewer;
  }

  /**
   * Locate the template view
   * 
   * @return The template view located
   */
  private TemplateView findTemplateView() {
    // Returns null when no matching view exists. getView(false) does not restore a view, so views
    // not yet created are skipped. The class test is exact, so subclasses of TemplateView are not
    // matched.
    TemplateView result = null;
    IViewReference[] viewReferences = window.getActivePage().getViewReferences();
    for (int i = 0; i < viewReferences.length; i++) {
      IViewPart viewPart = viewReferences[i].getView(false);
      if (viewPart != null && TemplateView.class.equals(viewPart.getClass())) {
        result = (TemplateView) viewPart;
        break;
      }
    }
    return result;
  }
  
  /**
   * Update the template view to include this file.
   * 
   * @param file The file to add.
   */
  protected void updateTemplateView(File file) {

    // Lookup happens only while no viewer is known. Once found, the viewer and list stay cached.
    if (viewer == null) {
      TemplateView templateView = findTemplateView();
      if (templateView != null) {
        viewer = templateView.getTableViewer();
        list = templateView.getTemplateList();
      }
    }

    // With no template view open, the file is still handled by the subclass, but nothing is added
    // to any table.
    if (viewer != null) {
      // add a template to the table
      FileTemplate template = new FileTemplate(file);
      list.add(template);
      viewer.refresh();
    }
  }

  /**
   * @see com.ibm.java.diagnostics.visualizer.gui.actions.AbstractFileAction#queryFile()
   */
  @Override
  protected File[] queryFile() {
    FileDialog fileDialog = new FileDialog(window.getShell(), getDialogStyle());
    fileDialog.setText(getDialogName());
    fileDialog.setFilterExtensions(EPF_FILTER);
    String fileName = fileDialog.open();

    File[] files = null;

    // A cancelled dialog gives null and an empty name gives "", so both return a null array.
    if (fileName != null && fileName.length() > 0) {

      // Ensure the file ends with EPF extension
      if (!fileName.endsWith(EPF_SUFFIX)) {
        fileName += EPF_SUFFIX;
      }

      files = new File[] { new File(fileName) };

    }

    return files;
  }

}
