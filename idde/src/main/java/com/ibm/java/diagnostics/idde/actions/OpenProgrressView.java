package com.ibm.java.diagnostics.idde.actions;

/**
 *  Opens the Eclipse Progress view
 */
public class OpenProgrressView extends AbstractOpenViewAction {

	@Override
	protected String getViewId() {
		// Id of the standard Eclipse Progress view.
		return "org.eclipse.ui.views.ProgressView"; //$NON-NLS-1$
	}
}
