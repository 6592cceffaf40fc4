package com.ibm.java.diagnostics.healthcenter.rt;

/**
 * Interface for notifying any listeners when an action is performed in the Controller view
 *
 */
public interface ViewChangeListener {

	/**
	 * Called with no arguments; listeners must read the current state from RTViewController
	 * themselves.
	 */
	void viewSelectionChanged();

}
