/*
 * Shows a displayer's output on a double-buffered SWT composite inside an editor part.
 * createPartControl builds the composite, its context menu and the print and copy handlers.
 * updateDisplay then registers that composite with the output properties under the displayer's
 * name before the inherited update runs. A new parsed result only triggers a repaint, and dispose
 * releases both the displayer and the composite.
 */
package com.ibm.java.diagnostics.visualizer.gui.viewers.impl;

import com.ibm.java.diagnostics.visualizer.gui.actions.CopyFromViewerAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.PrintAction;
import com.ibm.java.diagnostics.visualizer.gui.viewers.AbstractViewer;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * A viewer that allows a control-based display to put its content
 * in a Viewer.
 *
 */
public class CompositeViewer extends AbstractViewer {

	/**
	 * Created in createPartControl and set to null in dispose; updateDisplay, setFocus,
	 * updateWithParsedResult and getControl assume it has already been created.
	 */
	private Composite composite;

	private static final Logger TRACE = LogFactory.getTrace(CompositeViewer.class);
	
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

		// Double buffering makes SWT paint off-screen first, so redraws do not flicker.
		composite = new Composite(parent, SWT.DOUBLE_BUFFERED);

		createContextMenu(composite);

		IAction printAction = new PrintAction(this);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.PRINT.getId(), printAction);
		// Each action is kept in the inherited action map as well as the site's action bars, under
		// the same workbench id.
		actions.put(ActionFactory.PRINT.getId(), printAction);

		IAction copyAction = new CopyFromViewerAction(editor);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
		actions.put(ActionFactory.COPY.getId(), copyAction);
	}

	@Override
	public void updateDisplay() {
		// The composite is registered for this displayer name before the inherited update runs.
		outputProperties.setDisplayerProperties(displayerName, composite);
		super.updateDisplay();
	}

	@Override
	public void setFocus() {
		composite.setFocus();
	}

	@Override
	protected void updateWithParsedResult(Object result) {
		// The result object is ignored here; only a repaint of the composite is requested.
		composite.redraw();
	}

	public void dispose() {
		displayer.dispose();
		if (composite != null) {
			composite.dispose();
			// Setting the field to null lets a later dispose call skip the composite, but the
			// displayer is disposed on every call.
			composite = null;
		}
	}

	public Control getControl() {
		return composite;
	}
}
