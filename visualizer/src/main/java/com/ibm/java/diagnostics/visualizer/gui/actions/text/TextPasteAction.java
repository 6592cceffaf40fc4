/*
 * Paste action enabled exactly when the StyledText is editable, checked at construction and on
 * every selection event; run pastes whatever the selection is.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions.text;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;

public class TextPasteAction extends TextAction {

	public TextPasteAction(StyledText t) {
		super(t);
		setEnabled(t.getEditable());
	}
	
	public void widgetSelected(SelectionEvent e) {
		setEnabled(text.getEditable());
	}

	public void run() {
		text.paste();
	}
	
}
