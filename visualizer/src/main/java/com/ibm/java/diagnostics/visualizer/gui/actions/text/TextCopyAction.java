/*
 * Copy action for a StyledText, disabled until a selection event reports at least one selected
 * character; run then copies that selection to the clipboard.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions.text;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;

public class TextCopyAction extends TextAction {

	public TextCopyAction(StyledText t) {
		super(t);
		setEnabled(false);
	}
	
	public void widgetSelected(SelectionEvent e) {
		if (text.getSelectionCount() > 0) {
			setEnabled(true);
		}
		else {
			setEnabled(false);
		}
	}

	public void run() {
		text.copy();
	}
	
}
