package com.ibm.java.diagnostics.healthcenter.api.classes;

/**
 * Told of each classHistogram event of the monitored JVM.
 */
public interface ClassHistogramEventListener {

	/**
	 * Receives the whole histogram of one event in a single call.
	 */
	public void classHistogramEvent(ClassHistogramEvent event);
}
