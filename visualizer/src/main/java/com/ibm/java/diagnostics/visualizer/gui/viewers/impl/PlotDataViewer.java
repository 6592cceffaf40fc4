/*
 * Draws a displayer's plot on a double-buffered SWT canvas and reacts to zoom changes. init with
 * the tabbed editor registers the viewer as a zoom listener on the output properties, and a zoom
 * change only sets the inherited needsRedisplay flag. createPartControl builds the canvas and
 * attaches hover and tracker listeners, depending on the displayer's type and the hover
 * preference. It then adds the context menu, the print and copy handlers and a tab traverse
 * listener. updateDisplay registers the canvas as the displayer's target before the inherited
 * update, and dispose removes the zoom registration.
 */
package com.ibm.java.diagnostics.visualizer.gui.viewers.impl;

import com.ibm.java.diagnostics.visualizer.coredisplayers.DisplayerPreferenceHelper;
import com.ibm.java.diagnostics.visualizer.display.HoverableDisplayer;
import com.ibm.java.diagnostics.visualizer.display.ZoomableDisplayer;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.gui.actions.CopyFromViewerAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.PrintAction;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.listeners.DisplayerHoverListener;
import com.ibm.java.diagnostics.visualizer.gui.listeners.DisplayerTrackerListener;
import com.ibm.java.diagnostics.visualizer.gui.viewers.AbstractViewer;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.properties.ZoomListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class PlotDataViewer extends AbstractViewer implements ZoomListener {

	/**
	 * Created in createPartControl; focus, redraw and updateDisplay all assume it exists.
	 */
	private Canvas canvas;
	private TraverseListener traverseListener;
	private static final Logger TRACE = LogFactory.getTrace(PlotDataViewer.class);
	
	@Override
	public void init(GCAndMemoryVisualizerTabbedEditor editor) throws GCAndMemoryVisualizerException {
		super.init(editor);
		// This registration is matched by removeZoomListener in dispose.
		outputProperties.addZoomListener(this);
	}
	
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);

		if (TRACE.isLoggable(Level.FINER)) {TRACE.finer("Plot data viewer initialised.");
		}
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public void createPartControl(final Composite parent) {
		super.createPartControl(parent);

		FillLayout layout = new FillLayout();
		parent.setLayout(layout);

		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);

		// Hover needs both the preference and a HoverableDisplayer; the listener is only
		// constructed against the canvas and is not stored in a field.
		if (new DisplayerPreferenceHelper().isHoverEnabled() && (displayer instanceof HoverableDisplayer)) {
			new DisplayerHoverListener(canvas, (HoverableDisplayer) displayer);
		}

		// Zoom tracking depends only on the displayer's type, not on any preference.
		if (displayer instanceof ZoomableDisplayer) {
			new DisplayerTrackerListener(canvas, (ZoomableDisplayer) displayer, outputProperties);
		}

		createContextMenu(canvas);

		IAction printAction = new PrintAction(this);
		// this viewer's displayer prints
		printAction.setEnabled(true);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.PRINT.getId(), printAction);
		actions.put(ActionFactory.PRINT.getId(), printAction);
		
		// Unlike print, which is built from this viewer, the copy action is built from the owning
		// editor.
		IAction copyAction = new CopyFromViewerAction(editor);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
		actions.put(ActionFactory.COPY.getId(), copyAction);
		
		// allow tabbing into and out of the canvas
		traverseListener = new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Marking tab traversals as allowed lets keyboard focus move into and out of the
				// canvas; other traversal kinds keep their default handling.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			};
		};
		canvas.addTraverseListener(traverseListener);

	}

	@Override
	public void updateDisplay() {
		// The canvas is registered under the displayer's name before the inherited update runs.
		outputProperties.setDisplayerProperties(displayerName, canvas);
		super.updateDisplay();
	}

	@Override
	public void setFocus() {
		canvas.setFocus();
	}

	@Override
	protected void updateWithParsedResult(Object result) {
		// The result is ignored; the canvas is only repainted.
		canvas.redraw();
	}

	public void dispose() {
		displayer.dispose();
		// Stops the zoom notifications that were registered in init(editor).
		outputProperties.removeZoomListener(this);
		if (canvas != null) {
			canvas.dispose();
			if (!canvas.isDisposed()) {
				canvas.removeTraverseListener(traverseListener);
			}
		}
	}

	public void zoomChanged() {
		// Only sets the inherited flag; no drawing happens in this callback.
		needsRedisplay = true;
	}

}
