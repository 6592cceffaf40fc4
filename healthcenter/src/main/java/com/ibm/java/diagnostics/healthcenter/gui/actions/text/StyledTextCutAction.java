/*
 * Cut action bound to one StyledText: it starts disabled, is enabled after a selection event only
 * when text is selected and the widget is editable, and cuts the selection when run.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions.text;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;

public class StyledTextCutAction extends StyledTextAction {

	public StyledTextCutAction(StyledText text) {
		super(text);
		setEnabled(false);
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
        if (text.getSelectionCount() > 0 && text.getEditable()) {
        	this.setEnabled(true);
        } else {
        	this.setEnabled(false);
        }
	}

	@Override
	public void run() {
		text.cut();
	}

}
