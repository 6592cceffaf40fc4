/*
 * Cut action that is enabled only after a selection event finds selected text in an editable
 * StyledText; it starts disabled, and run cuts the selection.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions.text;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;

public class TextCutAction extends TextAction {

	public TextCutAction(StyledText t) {
		super(t);
		setEnabled(false);
	}
	
	public void widgetSelected(SelectionEvent e) {
		if (text.getSelectionCount() > 0 && text.getEditable()) {
			setEnabled(true);
		}
		else {
			setEnabled(false);
		}
	}

	public void run() {
		text.cut();
	}
	
}
