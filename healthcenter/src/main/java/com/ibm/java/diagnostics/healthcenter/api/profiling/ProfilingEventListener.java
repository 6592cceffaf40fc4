package com.ibm.java.diagnostics.healthcenter.api.profiling;

import com.ibm.java.diagnostics.healthcenter.api.profiling.impl.ProfilingEventObject;

/**
 * Told of each profiling event of the monitored JVM.
 */
public interface ProfilingEventListener {

	/**
	 * Called on the delivering thread while the listener list is locked.
	 */
	public void profilingEvent(ProfilingEventObject event);
}
