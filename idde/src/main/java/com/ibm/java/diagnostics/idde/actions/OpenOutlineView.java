package com.ibm.java.diagnostics.idde.actions;

/**
 *  Opens the Eclipse outline view
 */
public class OpenOutlineView extends AbstractOpenViewAction {

	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.actions.AbstractOpenViewAction#getViewId()
	 */
	@Override
	protected String getViewId() {
		// The standard Eclipse outline view id.
		return	"org.eclipse.ui.views.ContentOutline";
	}
}
