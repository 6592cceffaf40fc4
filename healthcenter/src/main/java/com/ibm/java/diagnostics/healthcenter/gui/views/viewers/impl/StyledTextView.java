/*
 * Shows displayer output in a read-only, wrapping, vertically scrolling StyledText that takes the
 * place of the parent view's composite, so the inherited composite field and the text field point
 * at the same widget. Cut and copy actions act on this text, and repaints after a parsed result
 * are scheduled on the UI thread.
 */
package com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl;

import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCutAction;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.StyledTextSelectionFocusListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * {@code StyledTextView} extends {@code CompositeView} and provides support for 
 * cut and copy, when using the StyledText control.
 * 
 * Subclasses are responsible for formatting the text which is displayed
 * within the control.
 * 
 */
public abstract class StyledTextView extends CompositeView {
	protected StyledText text;

	
	@Override
	protected Action constructFindAction() {
		//TODO Add support for find
		return null;
	}
	
	@Override
	protected Action constructCutAction() {
		return new StyledTextCutAction(text);
	}
	
	@Override
	protected Action constructCopyAction() {
		return new StyledTextCopyAction(text);
	}
	
	@Override
	public void setFocus() {
		super.setFocus();
		if (text != null && !text.isDisposed()) {
			text.setFocus();
		}
	}
	
	@Override
	protected void updateWithParsedResult(Object result) {
		
		// The redraw is queued as a UI-thread job so this method can be called from any thread;
		// the job rechecks the widget because it may be disposed before the job runs.
		Job uiJob = new WorkbenchJob("") { //$NON-NLS-1$

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (text != null && !text.isDisposed()) {
					text.redraw();
				}
				return Status.OK_STATUS;
			}
		};
		
		uiJob.schedule();
	}
	
	protected DataDisplayer getDataDisplayer() {
		return displayer;
	}
	
	@Override
	public Control getControl() {
		return text;
	}
	
	public void print() {
		text.print();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (text != null) {
			text.dispose();
		}
	}
	
	@Override
	protected void createComposite(Composite parent) {
		FillLayout layout = new FillLayout();
		parent.setLayout(layout);
		text = new StyledText(parent, SWT.V_SCROLL | SWT.WRAP);
		text.setEditable(false);
		// Aliasing composite to the text lets inherited code, such as the context menu set up in
		// createPartControl and the redraw, work on the StyledText.
		this.composite = text;
		
		text.addFocusListener(new StyledTextSelectionFocusListener());
		
		// The displayer is initialised only after composite points at the text, because
		// initialiseDisplayer passes composite to it.
		initialiseDisplayer();
	}
}
