/*
 * Sets up a double-buffered composite that fills the parent and that the displayer draws into;
 * subclasses add their own widgets inside it. Each refresh first hands the composite to the
 * displayer and then runs the base class's dirty-flag render, and a finished render schedules a
 * repaint of the composite. createPartControl has to run before updateDisplay or
 * updateWithParsedResult, because both use the composite it creates.
 */
package com.ibm.java.diagnostics.healthcenter.gui.viewers.impl;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gui.viewers.AbstractViewer;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * A viewer that simply creates the composite. Subclasses provide the sub-display objects
 */
public class CompositeViewer extends AbstractViewer {

	protected Composite composite;
	private static final Logger TRACE = LogFactory.getTrace(CompositeViewer.class);

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		if (TRACE.isLoggable(Level.FINER)) {
			TRACE.finer("Plot data viewer initialised.");
		}
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// The base call registers the displayer's selection provider with the site when the
		// displayer is sequence-aware; the viewer's own widgets are built after it.
		super.createPartControl(parent);
		FillLayout layout = new FillLayout();
		parent.setLayout(layout);

		// DOUBLE_BUFFERED has SWT paint off-screen first, which avoids flicker when the displayer
		// repaints.
		composite = new Composite(parent, SWT.DOUBLE_BUFFERED);
		
		FillLayout clayout=new FillLayout();
		composite.setLayout(clayout);
		
		createContextMenu(composite);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.viewers.AbstractViewer#updateDisplay()
	 */
	public void updateDisplay() {
		if(displayer!=null) {
			// The composite is handed to the displayer on every call, even when the base class's
			// flag means no render will follow; once the composite is disposed, the render is
			// skipped.
			displayer.initialiseDisplayer(composite);
			if(!composite.isDisposed()){
				super.updateDisplay();
			}
		}
	}
	
	public void setFocus() {
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.viewers.AbstractViewer#updateWithParsedResult(java.lang.Object)
	 */
	protected void updateWithParsedResult(Object result) {
		if (!composite.isDisposed()) {
			// redraw only queues a paint; the drawing happens later in SWT's paint handling.
			composite.redraw();
		}
	}
	
	public void dispose() {
		if (displayer != null) {
			// The displayer is released before the composite it draws into.
			displayer.dispose();
		}
		
		if (composite != null) {
			composite.dispose();
		}
	}
	
	public Control getControl() {
		return composite;
	}
}
