/*
 * Lets the displayer draw a plot on a double-buffered canvas that fills the parent. While the
 * control is being built, listeners are attached according to what the displayer supports: hover
 * handling when the hover preference is on and the displayer is hoverable, and location tracking
 * when it is locateable. Each update hands the canvas to the displayer before the base class's
 * flagged render, and a finished render schedules a canvas repaint. setDisplayer must be called
 * before createPartControl for either listener to be attached.
 */
package com.ibm.java.diagnostics.healthcenter.gui.viewers.impl;

import com.ibm.java.diagnostics.common.extensions.display.HoverableDisplayer;
import com.ibm.java.diagnostics.common.extensions.display.LocateableDisplayer;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.DisplayerHoverListener;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.DisplayerTrackerListener;
import com.ibm.java.diagnostics.healthcenter.gui.viewers.AbstractViewer;
import com.ibm.java.diagnostics.healthcenter.gui.viewers.DisplayerPreferenceHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * A viewer that lets the displayer draw its plot on a canvas. 
 */
public class PlotDataViewer extends AbstractViewer {

	private Canvas canvas;
	private static final Logger TRACE = LogFactory.getTrace(PlotDataViewer.class);

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		if (TRACE.isLoggable(Level.FINER)) {
			TRACE.finer("Plot data viewer initialised."); //$NON-NLS-1$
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
		super.createPartControl(parent);
		FillLayout layout = new FillLayout();
		parent.setLayout(layout);
		
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		
		// The hover preference is read once, when the control is created, and defaults to true
		// when it has never been set.
		if(new DisplayerPreferenceHelper().isHoverEnabled()
				&& displayer instanceof HoverableDisplayer) {
			new DisplayerHoverListener(canvas, (HoverableDisplayer)displayer);
		}
		
		if((displayer instanceof LocateableDisplayer)) {
			// The tracker gets the outputProperties held at this moment, which are loaded by
			// init().
			new DisplayerTrackerListener(canvas, (LocateableDisplayer)displayer, outputProperties);
		}

		createContextMenu(canvas);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.viewers.AbstractViewer#updateDisplay()
	 */
	public void updateDisplay() {
		// With no displayer, a warning is logged and nothing is drawn.
		if (displayer != null ) {
			displayer.initialiseDisplayer(canvas);
			super.updateDisplay();
		} else {
			TRACE.warning(Messages.getString("PlotDataViewer.null.output.properties")); //$NON-NLS-1$
		}
	}
	
	public void setFocus() {
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.viewers.AbstractViewer#updateWithParsedResult(java.lang.Object)
	 */
	protected void updateWithParsedResult(Object result) {
		if (!canvas.isDisposed()) {
			canvas.redraw();
		}
	}
	
	public void dispose() {
		// The displayer is released first, then the canvas it draws on.
		displayer.dispose();
		
		if (canvas != null) {
			canvas.dispose();
		}
	}
}
