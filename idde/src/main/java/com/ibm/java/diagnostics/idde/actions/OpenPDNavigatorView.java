/*
 * Supplies the PD Navigator view id that the inherited run looks up and opens.
 */
package com.ibm.java.diagnostics.idde.actions;

/**
 * Opens the PD Navigator view
 */
public class OpenPDNavigatorView extends AbstractOpenViewAction {

	@Override
	protected String getViewId() {
		return "com.ibm.java.diagnostics.idde.views.pdnavigator.PDNavigatorView";
	}
}
