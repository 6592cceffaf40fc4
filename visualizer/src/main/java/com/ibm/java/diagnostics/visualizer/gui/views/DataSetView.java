/*
 * Keeps one child panel per open GC and memory tabbed editor and shows only the panel for the
 * editor that has focus. The panels sit in a zero-margin single-column grid inside parent. Each
 * panel is created by the subclass through constructInstance and stored in editors under its
 * editor. notifyFocus switches panels by setting GridData.exclude and visibility, then relaying
 * out parent. createPartControl must run first, because newEditor, removeEditor and notifyFocus
 * all use parent. activeView is the panel that setFocus forwards to.
 */
package com.ibm.java.diagnostics.visualizer.gui.views;

import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public abstract class DataSetView extends ViewPart {
	protected static final String CAUGHT_EXCEPTION = Messages.getString("AxisFolder.caught.exception"); //$NON-NLS-1$
	
	/*
	 * Trace
	 */
	private static final Logger TRACE = LogFactory.getTrace(DataSetView.class);
	
	protected Composite parent;
	/**
	 * Maps each editor to its panel; newEditor adds entries, removeEditor disposes and removes
	 * them, and notifyFocus matches keys against the editor by identity.
	 */
	protected Map editors = new HashMap();
	/**
	 * Set to the newest panel by newEditor and to the shown panel by notifyFocus; cleared when its
	 * editor is removed.
	 */
	protected DataSetViewInstance activeView;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		this.parent = parent;
		GridLayout gl = new GridLayout();
		// Zero margins let the one visible panel fill the whole view.
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		parent.setLayout(gl);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		if (page != null) {
			IEditorReference[] editorReferences = page.getEditorReferences();
			if (editorReferences != null) {
				for (int i = 0; i < editorReferences.length; i++) {
					IEditorReference editorReference = editorReferences[i];
					// Passing false does not restore editors that are not yet instantiated; those
					// return null, fail the instanceof test and get no panel.
					IEditorPart editor = editorReference.getEditor(false);
					if (editor instanceof GCAndMemoryVisualizerTabbedEditor) {
						GCAndMemoryVisualizerTabbedEditor mpeditor = (GCAndMemoryVisualizerTabbedEditor) editor;
						newEditor(mpeditor);
					}
				}
				
				IEditorPart activeEditor = page.getActiveEditor();
				// Without this call every panel created in the loop above would stay visible and
				// share the space.
				if (activeEditor instanceof GCAndMemoryVisualizerTabbedEditor) notifyFocus((GCAndMemoryVisualizerTabbedEditor) activeEditor);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// Does nothing when no panel is active, for example after the active editor was removed.
		if(activeView != null) activeView.setFocus();
	}

	/**
	 * Construct the correct view for the implementation - each implementation should override this.
	 * @param ed the editor 
	 * @return an instance of the correct view.
	 */
	protected abstract DataSetViewInstance constructInstance(GCAndMemoryVisualizerTabbedEditor ed);
	

	public void removeEditor(GCAndMemoryVisualizerTabbedEditor ed) {
		// Null when the editor was never registered; the remove and the later checks still run.
		DataSetViewInstance dataSetViewInstance = (DataSetViewInstance) editors.get(ed);
		if(dataSetViewInstance!= null) dataSetViewInstance.dispose();
		editors.remove(ed);
		
		//With no editors left, fall back to the grandparent's background colour
		if (editors.size() == 0) parent.setBackground(parent.getParent().getBackground());
	
		// Clearing the field keeps setFocus from reaching a disposed panel.
		if (dataSetViewInstance == activeView) activeView = null;
	}

	public void notifyFocus(GCAndMemoryVisualizerTabbedEditor ed) {
		// If ed has no entry, every panel is hidden and activeView keeps its old value.
		for (Iterator it = editors.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			DataSetViewInstance composite = (DataSetViewInstance) editors.get(key);
			if(!composite.isDisposed()) {
				// The cast relies on newEditor having given each panel a GridData.
				GridData layoutData = (GridData) composite.getLayoutData();
				boolean shouldShow = (key == ed);
				// An excluded panel takes no grid space, so the one shown panel gets all of it.
				layoutData.exclude = !shouldShow;
				composite.setVisible(shouldShow);				
				if (shouldShow) {
					activeView = composite;
					// Matching the background keeps the view behind the panel the same colour as
					// the panel.
					parent.setBackground(composite.getBackground());
				}
			}
			else {
				TRACE.warning("Trying to get layout data for disposed composite " + composite); //$NON-NLS-1$
			}
		}
			
		// Without this relayout the exclude changes above have no effect on screen.
		parent.layout();
	}
	
	public Composite getComposite() {
		return parent;
	}

	public DataSetViewInstance newEditor(GCAndMemoryVisualizerTabbedEditor ed) {
		// A second call for the same editor returns null and leaves the existing panel as it is.
		if (!editors.containsKey(ed)) {
			DataSetViewInstance view = constructInstance(ed);
			
			// Fills and grabs space in both directions so a shown panel takes the whole view.
			GridData layoutData = new GridData();
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.grabExcessVerticalSpace = true;
			layoutData.horizontalAlignment = GridData.FILL;
			layoutData.verticalAlignment = GridData.FILL;
			
			view.setLayoutData(layoutData);
			parent.layout();
			editors.put(ed, view);
			// Visibility of the other panels is not changed here; notifyFocus has to be called to
			// hide them.
			activeView = view;
			
			return view;
		}
		
		return null;
	}
}
