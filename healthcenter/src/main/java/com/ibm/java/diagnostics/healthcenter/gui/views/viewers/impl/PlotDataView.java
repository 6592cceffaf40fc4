/*
 * Hosts a displayer on a double-buffered canvas that fills the parent. createPartControl builds
 * the canvas, hands it to the displayer, adds hover and location listeners only when the displayer
 * supports them, and attaches a context menu. updateDisplay defers the superclass refresh to a
 * UI-thread job. The canvas is shared by focus, redraw and dispose.
 */
package com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl;

import com.ibm.java.diagnostics.common.extensions.display.HoverableDisplayer;
import com.ibm.java.diagnostics.common.extensions.display.LocateableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.DisplayerHoverListener;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.DisplayerTrackerListener;
import com.ibm.java.diagnostics.healthcenter.gui.viewers.DisplayerPreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.AbstractDisplayerView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * {@code PlotDataView} provides a mechanism to get the data output for a given 
 * data plotter.
 * 
 */
	
public abstract class PlotDataView extends AbstractDisplayerView {
	private Canvas canvas;
	private TraverseListener traverseListener;
	
	/**
	 * Creates the part control.
	 * 
	 * @param parent Composite
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		FillLayout layout = new FillLayout();
		parent.setLayout(layout);

		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		
		displayer.initialiseDisplayer(canvas);
				
		// Hover tracking needs both the user preference switched on and a displayer that
		// implements HoverableDisplayer.
		if (new DisplayerPreferenceHelper().isHoverEnabled() && 
				displayer instanceof HoverableDisplayer) {
			
			new DisplayerHoverListener(canvas, (HoverableDisplayer)displayer);
		}
		
		if (displayer instanceof LocateableDisplayer) {
			new DisplayerTrackerListener(canvas, (LocateableDisplayer)displayer, outputProperties);
		}
		
		createContextMenu(canvas);
		updateDisplay();
		
		traverseListener = new TraverseListener() {
			
			@Override
			public void keyTraversed(TraverseEvent e) {
				
				// Setting doit for tab traversal lets Tab and Shift+Tab move focus away from the
				// canvas; other traversal keys keep their default handling.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
				
			}
		};
		
		canvas.addTraverseListener(traverseListener);
	}
	
	/**
	 * Gives the anonymous job a way to reach the superclass updateDisplay, since super inside the
	 * job would refer to the job's own superclass.
	 */
	private void runUpdateDisplay() {
		super.updateDisplay();
	}
	
	@Override
	public void updateDisplay() {
	// The refresh runs later in a UI-thread job, so this method returns at once and the widget
	// work happens on the display thread.
	Job updateUIJob = new WorkbenchJob(Messages.getString("PlotDataView.update.plot.view")) { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				
				runUpdateDisplay();
				
				return Status.OK_STATUS;
			}
		};
		updateUIJob.schedule();
	}
	
	@Override
	public void setFocus() {
		super.setFocus();
		if (canvas != null && !canvas.isDisposed()) {
			canvas.setFocus();
		}
	}
	
	@Override
	protected void updateWithParsedResult(Object result) {
		// The check skips repainting once the canvas is disposed; a null canvas is not guarded, so
		// this must follow createPartControl.
		if (!canvas.isDisposed()) {
			canvas.redraw();
		}
	}
	
	/**
	 * Gets the canvas this displayer is outputting to. 
	 * 
     * @return the canvas
	 */
	public Canvas getCanvas() {
		return canvas;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (canvas != null) {
			canvas.dispose();
		}
	}
	
}
