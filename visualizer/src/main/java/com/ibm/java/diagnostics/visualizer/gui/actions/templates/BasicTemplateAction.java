package com.ibm.java.diagnostics.visualizer.gui.actions.templates;

import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.templates.Template;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Basic template action working on the selection of a template table.
 * 
 */

public class BasicTemplateAction extends Action implements IWorkbenchWindowActionDelegate,
    ISelectionChangedListener {

  /**
   * Empty array passed to toArray only to set the result type.
   */
  private static final GCAndMemoryVisualizerTabbedEditor[] TABBED_EDITORS_TEMPLATE = new GCAndMemoryVisualizerTabbedEditor[0];
  private static final Logger TRACE = LogFactory.getTrace(BasicTemplateAction.class);

  protected IWorkbenchWindow window;
  protected final TableViewer viewer;

  /**
   * Create an action to be executed on the provided viewer. The action starts disabled and follows
   * the viewer's selection.
   * 
   * @param viewer The template table viewer to use as context.
   */
  public BasicTemplateAction(TableViewer viewer) {
    this.viewer = viewer;
    viewer.addSelectionChangedListener(this);
    setEnabled(false);
  }

  /**
   * 
   * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
   */
  public void dispose() {
    window = null;
  }

  /**
   * Return the template selected in the viewer, or null if none was selected.
   * 
   * @return Template
   */
  protected Template getTemplate() {
    Template template = null;

    // Only the first element of a multiple selection is used; an empty selection gives null
    // without logging.
    ISelection selection = viewer.getSelection();
    if (selection instanceof IStructuredSelection) {
      IStructuredSelection iss = (IStructuredSelection) selection;
      Object o = iss.getFirstElement();
      if (o instanceof Template) {
        template = (Template) o;
      } else {
        // A non-template element is logged and the method returns null.
        TRACE.warning("Internal error. The selection was not a template; " + o); //$NON-NLS-1$
      }
    }

    return template;
  }

  /**
   * @see org.eclipse.jface.action.IAction#run()
   */
  public void run(IAction action) {
    // Delegate entry point forwards to the Action run, so both invocation paths share one body.
    run();
  }

  /**
   * 
   * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(
   *      org.eclipse.ui.IWorkbenchWindow)
   */
  @Override
  public void init(IWorkbenchWindow window) {
    this.window = window;
  }

  /**
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(
   *      org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection) {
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

  /**
   * 
   * @return Array of open GCAndMemoryVisualizerTabbedEditor editors
   */
  protected GCAndMemoryVisualizerTabbedEditor[] getGCAndMemoryVisualizerEditors() {
    Set<GCAndMemoryVisualizerTabbedEditor> editors = new HashSet<GCAndMemoryVisualizerTabbedEditor>();
    // Needs window set by init; after dispose window is null and this loop throws.
    for (IWorkbenchPage page : window.getPages()) {
      for (IEditorReference editorReference : page.getEditorReferences()) {
        // getEditor(false) does not restore editors, so unrestored ones give null and are skipped.
        IEditorPart editor = editorReference.getEditor(false);
        if (editor instanceof GCAndMemoryVisualizerTabbedEditor) {
          // The set keeps each editor once even if reached through several references.
          editors.add((GCAndMemoryVisualizerTabbedEditor) editor);
        }
      }
    }
    return editors.toArray(TABBED_EDITORS_TEMPLATE);
  }

  /**
   * Find all open GCAndMemoryVisualizerTabbedEditor editors, and notify them that the properties have changed.
   * 
   */
  protected void notifyEditors() {
    GCAndMemoryVisualizerTabbedEditor[] editors = getGCAndMemoryVisualizerEditors();
    for (int i = 0; i < editors.length; i++) {
      GCAndMemoryVisualizerTabbedEditor editor = editors[i];
      // The cast assumes every tabbed editor returns an OutputPropertiesImpl; any other type
      // throws ClassCastException, which ends the loop.
      OutputPropertiesImpl properties = (OutputPropertiesImpl) editor.getOutputProperties(null);
      properties.notifyListeners();
    }
  }

  /**
   * Sets the enablement procedure to enable the button only when a selection has been made in the
   * Template Table
   */
  public void setEnablement() {
    boolean enablement = false;
    ISelection tempSelection = viewer.getSelection();
    // A null selection counts as empty, so the action is disabled.
    if (tempSelection == null || tempSelection.isEmpty()) {
      enablement = false;
    } else {
      enablement = true;
    }

    setEnabled(enablement);
  }

}
