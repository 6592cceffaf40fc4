package com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl;

import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.AbstractDisplayerView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Provides an implementation of an AbstractDisplayViewer which contains a Composite as the control.
 */
public abstract class CompositeView extends AbstractDisplayerView {

	protected static final String NULL_OUTPUT_PROPERTIES_WARNING = Messages.getString("CompositeView.updating.with.null.output.properties"); //$NON-NLS-1$
	protected Composite composite;

	/**
	 * Indicates whether save as is allowed.
	 * 
	 * @return boolean True if save as is allowed.
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}
	
	/**
	 * Creates the part control.
	 * 
	 * @param parent Composite.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The single child composite fills the whole view.
		FillLayout layout = new FillLayout();
		parent.setLayout(layout);
		createComposite(parent);
		// createComposite must assign composite first, or the context menu is attached to null.
		createContextMenu(composite);
		updateDisplay();
	}

	/**
	 * Creates the Composite for the subclasses of CompositeView.
	 * 
	 * @param parent Composite.
	 */
	protected void createComposite(Composite parent) {
		composite = new Composite(parent, SWT.DOUBLE_BUFFERED);
		FillLayout layout = new FillLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		composite.setLayout(layout);
		// This runs only after composite is assigned, because the displayer is initialised with
		// it. Overrides of createComposite must assign composite before calling this.
		initialiseDisplayer();
	}

	@Override
	public void updateDisplay() {
		super.updateDisplay();
	}

	protected void initialiseDisplayer() {
		displayer.initialiseDisplayer(composite);
	}

	@Override
	protected void updateWithParsedResult(Object result) {
		// composite must be non-null here. Redraw is skipped once the widget has been disposed.
		if (!composite.isDisposed()){
			composite.redraw();
		}
	}

	/**
	 * Disposes of the data displayer and Composite.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// The displayer is disposed before the widget it draws on.
		displayer.dispose();
		if (composite != null){
			composite.dispose();
		}
	}

	@Override
	public void setFocus() {
		super.setFocus();
		if (composite != null && !composite.isDisposed()) {
			composite.setFocus();
		}
	}

	/**
	 * This is null until createPartControl has run.
	 */
	public Control getControl() {
		return composite;
	}
}
