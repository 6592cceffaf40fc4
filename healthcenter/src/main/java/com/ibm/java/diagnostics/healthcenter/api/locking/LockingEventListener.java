package com.ibm.java.diagnostics.healthcenter.api.locking;

import com.ibm.java.diagnostics.healthcenter.api.locking.impl.LockingEventObject;

/**
 * Told of each locking event of the monitored JVM.
 */
public interface LockingEventListener {

	/**
	 * Called once for each locking event passed on to listeners.
	 */
	public void lockingEvent(LockingEventObject event);
}
