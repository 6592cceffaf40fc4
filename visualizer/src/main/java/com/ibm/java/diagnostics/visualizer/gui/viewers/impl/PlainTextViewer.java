/*
 * Shows a displayer's result as read-only, scrollable styled text. createPartControl builds the
 * text widget and wires cut, copy, paste and print handlers to it, registering each with the
 * editor site's action bars and with the inherited action map. updateWithParsedResult replaces the
 * whole text with the result's string form, and getContents and print both work on that widget.
 */
package com.ibm.java.diagnostics.visualizer.gui.viewers.impl;

import com.ibm.java.diagnostics.visualizer.display.DataDisplayer;
import com.ibm.java.diagnostics.visualizer.gui.actions.PrintAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.text.TextCopyAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.text.TextCutAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.text.TextPasteAction;
import com.ibm.java.diagnostics.visualizer.gui.viewers.AbstractViewer;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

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

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public void createPartControl(final Composite parent) {
		super.createPartControl(parent);

		FillLayout layout = new FillLayout();
		parent.setLayout(layout);

		text = new StyledText(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		// The text is read-only for the user, but setText in updateWithParsedResult still replaces
		// its content.
		text.setEditable(false);

		// All the clipboard actions wrap this same widget, so workbench cut, copy and paste
		// commands act on this text.
		IAction cutAction = new TextCutAction(text);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
		actions.put(ActionFactory.CUT.getId(), cutAction);

		IAction copyAction = new TextCopyAction(text);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
		actions.put(ActionFactory.COPY.getId(), copyAction);

		IAction pasteAction = new TextPasteAction(text);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
		actions.put(ActionFactory.PASTE.getId(), pasteAction);

		IAction printAction = new PrintAction(this);
		// the text prints itself
		printAction.setEnabled(true);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.PRINT.getId(), printAction);
		actions.put(ActionFactory.PRINT.getId(), printAction);

		createContextMenu(text);
	}

	@Override
	public void setFocus() {
		text.setFocus();
	}

	@Override
	protected void updateWithParsedResult(Object result) {
		// The result must not be null; its toString output is shown as it is and replaces any
		// earlier text.
		text.setText(result.toString());
		if (TRACE.isLoggable(Level.FINER)) {
			TRACE.finer("Updating table data with fresh results.");
		}
	}

	protected DataDisplayer getDataDisplayer() {
		return displayer;
	}

	public String getContents() {
		// Returns the text as it is shown, not the original result object.
		return text.getText();
	}

	public Control getControl() {
		return text;
	}

	protected Object getFoundation() {
		return null;
	}

	@Override
	public void print() {
		// Printing goes through StyledText.print, which sends the widget's content to the default
		// printer.
		text.print();
	}

	public void dispose() {
		// Guards against dispose running before createPartControl has built the widget.
		if (text != null) {
			text.dispose();
		}
	}
}
