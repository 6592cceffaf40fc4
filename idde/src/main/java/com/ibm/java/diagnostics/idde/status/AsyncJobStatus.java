package com.ibm.java.diagnostics.idde.status;

import com.ibm.java.diagnostics.idde.views.tree.refresh.IRefreshAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Status;

/**
 * A NEBS specific status in which we can deliver
 * messages of various kinds back into the core plugin
 * 
 *
 */
public class AsyncJobStatus extends Status {

	
	private boolean refreshRequired=false;
	List<IRefreshAction> actions = new ArrayList<IRefreshAction>();

	/**
	 * @param severity the status severity
	 * @param msg the status message
	 */
	public AsyncJobStatus(int severity, String msg) {
		super( severity, "com.ibm.java.diagnostics.idde", msg);
	}

	/**
	 * @return the refreshRequired
	 */
	public boolean isRefreshRequired() {
		return refreshRequired;
	}

	/**
	 * @param refreshRequired the refreshRequired to set
	 */
	public void setRefreshRequired(boolean refreshRequired) {
		this.refreshRequired = refreshRequired;
	}
	
	
	/**
	 * Returns obj cast to T when it is an instance of clazz; any other input, including
	 * null, gives null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Status> T adaptStatus(final Class<T> clazz, final Object obj) {
		if (clazz.isInstance(obj)) {
			return (T) obj;
		} else {
			return null;
		}
	}

	/**
	 * @param action to perform on the contribution manager
	 */
	public void addAction(IRefreshAction action) {
		// Adding any action also marks the status as needing a refresh, and nothing here clears
		// the flag again.
		actions.add(action);
		setRefreshRequired(true);
	}

	/**
	 * @return the actions
	 */
	public List<IRefreshAction> getActions() {
		// This is the live list, not a copy, so callers can change it without the refresh flag
		// being set.
		return actions;
	}


}
