package com.ibm.java.diagnostics.healthcenter.api.gc;

/**
 * Told of each gc event of the monitored JVM.
 */
public interface GCEventListener {

	/**
	 * The argument is the method-less marker type, so subtypes need casting.
	 */
	public void gcEvent(GCEvent event);
}
