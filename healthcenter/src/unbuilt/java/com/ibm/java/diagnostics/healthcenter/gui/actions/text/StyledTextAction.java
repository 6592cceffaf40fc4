/*
 * Base for StyledText actions. It binds one widget and registers as its selection listener, so
 * subclasses recompute their enabled state in widgetSelected; default selection is routed to the
 * same handler.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions.text;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public abstract class StyledTextAction extends Action implements SelectionListener {
	protected StyledText text;
	
	public StyledTextAction(StyledText text){
		this.text = text;
		this.text.addSelectionListener(this);
		setEnabled(true);
	}
		
	abstract public void widgetSelected(SelectionEvent e);
	
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
			
	abstract public void run();
}
