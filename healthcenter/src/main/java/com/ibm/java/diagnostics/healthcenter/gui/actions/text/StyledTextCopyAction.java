/*
 * Copy action bound to one StyledText: it starts disabled, is enabled after a selection event only
 * while some text is selected, and copies that selection when run.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions.text;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;

public class StyledTextCopyAction extends StyledTextAction {

	public StyledTextCopyAction(StyledText text) {
		super(text);
		setEnabled(false);
	}	
		
	@Override
	public void widgetSelected(SelectionEvent event) {		
        if (text.getSelectionCount() > 0) {
        	setEnabled(true);
        } else {
        	setEnabled(false);
        }
	}	

	@Override
	public void run() {
		text.copy();
	}

}
