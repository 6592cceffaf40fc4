/*
 * Ties a JFace action to a StyledText widget: the constructor registers the action as that
 * widget's selection listener, and subclasses supply both the selection handling and what the
 * action runs.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions.text;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public abstract class StyledTextAction extends Action implements SelectionListener {
	protected StyledText text;

	public StyledTextAction(StyledText text) {
		super();
		this.text = text;
		this.text.addSelectionListener(this);
		this.setEnabled(true);
	}

	public abstract void widgetSelected(SelectionEvent e);

	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection is forwarded to widgetSelected, so subclasses handle both events in
		// one method.
		this.widgetSelected(e);		
	}
	
	public abstract void run();

}
