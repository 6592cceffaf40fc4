package com.ibm.java.diagnostics.healthcenter.api.threads;

import com.ibm.java.diagnostics.healthcenter.api.threads.impl.ThreadEventObject;

/**
 * Told of each thread event of the monitored JVM.
 */
public interface ThreadEventListener {

	/**
	 * Events arrive from the shared thread event handler through ThreadsDataImpl's internal
	 * listener.
	 */
	public void threadEvent(ThreadEventObject event);
}
