/*
 * Shows the displayer's result as read-only, word-wrapped text in a StyledText that fills the
 * parent. createPartControl builds the widget and stores cut, copy and paste actions bound to it
 * in the inherited actions map, keyed by the workbench action ids, where other controls can look
 * them up. The base class's render calls updateWithParsedResult, which replaces the whole text
 * with the result's string form. createPartControl must run before any render, print or
 * getContents call, since all of them use the widget.
 */
package com.ibm.java.diagnostics.healthcenter.gui.viewers.impl;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCutAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextPasteAction;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.StyledTextSelectionFocusListener;
import com.ibm.java.diagnostics.healthcenter.gui.viewers.AbstractViewer;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class PlainTextViewer extends AbstractViewer {

	private static final Logger TRACE = LogFactory.getTrace(PlainTextViewer.class);
	
	private StyledText text;

	/**
	 * Creates a new plain text viewer
	 */
	public PlainTextViewer() {
	}
	
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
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
		
		// Only a vertical scroll bar is requested; with word wrap on, lines wrap to the widget's
		// width.
		text = new StyledText(parent, SWT.V_SCROLL);
		text.setWordWrap(true);
		text.setEditable(false);
		text.addFocusListener(new StyledTextSelectionFocusListener());
		
		// set up some of the actions we will wire up to this editor's text viewer.
		IAction cutAction = new StyledTextCutAction(text);
		// Each action is bound to this widget instance and acts on its selection and contents.
		IAction copyAction = new StyledTextCopyAction(text);
		IAction pasteAction = new StyledTextPasteAction(text);
				
		this.getSite();
		
		// these are held in the actions map rather than registered with a shell.
		actions.put(ActionFactory.CUT.getId(), cutAction);
		// Keying by ActionFactory ids means a lookup with the standard copy id returns copyAction.
		actions.put(ActionFactory.COPY.getId(), copyAction);
		actions.put(ActionFactory.PASTE.getId(), pasteAction);

		createContextMenu(text);
	}
	public void setFocus() {
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.viewers.AbstractViewer#updateWithParsedResult(java.lang.Object)
	 */
	protected void updateWithParsedResult(Object result) {
		// setText replaces all existing text, so each render shows only the latest result; once
		// the widget is disposed, the update is skipped.
		if (!text.isDisposed()) {
			text.setText(result.toString());
		}
		
		if (TRACE.isLoggable(Level.FINER)) {
			TRACE.finer("Updating tabbed data with fresh results."); //$NON-NLS-1$
		}
	}
	public String getContents() {
		// Returns whatever the last render put into the widget.
		return text.getText();
	}
	public Control getControl() {
		return text;
	}
	protected Object getFoundation() {
		return null;
	}
	public void print() {
		// StyledText.print sends the text to the default printer.
		text.print();
	}
	
	public void dispose() {
		// Only the text widget is released; the displayer is not disposed here.
		if (text != null) {
			text.dispose();
		}
	}
}
