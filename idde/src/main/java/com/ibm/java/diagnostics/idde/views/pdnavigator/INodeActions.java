package com.ibm.java.diagnostics.idde.views.pdnavigator;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Interface to describe interactions with the user, used by the Problem
 * Determination (PD) Navigator view.
 * 
 */
public interface INodeActions {

	/**
	 * Double click event from the user.
	 * 
	 * @param listener
	 *             a usual eclipse job change listener that notifies the user of status messages.   
	 */
	void dblClick(IJobChangeListener listener);

	/**
	 * Called when a tree item is expanded
	 * 
	 * @param listener
	 *             a usual eclipse job change listener that notifies the user of status messages.
	 */
	void nodeExpanded(IJobChangeListener listener);

	/**
	 * Called when a tree item is collapsed
	 * 
	 * @param listener
	 *             a usual eclipse job change listener that notifies the user of status messages.
	 */
	void nodeCollapsed(IJobChangeListener listener);
	
	/**
	 * Called to add menu options.
	 * 
	 * @param menuManager
	 *             the menu manager you are adding to.
	 */
	void addMenuOptions(IMenuManager menuManager);
}
