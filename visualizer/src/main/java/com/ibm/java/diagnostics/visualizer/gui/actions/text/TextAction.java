/*
 * Base for JFace actions tied to one StyledText: the constructor subscribes the action to that
 * widget's selection events, so subclasses reset enablement in widgetSelected and perform the edit
 * in run.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions.text;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public abstract class TextAction extends Action implements SelectionListener {

	StyledText text;
	
	public TextAction(StyledText t) {
		super();
		text = t;
		text.addSelectionListener(this);
		setEnabled(true);
	}
	
	public abstract void widgetSelected(SelectionEvent e);
	
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
	
	public abstract void run();
	
}
