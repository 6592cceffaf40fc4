/*
 * One histogram snapshot: its entries and its event time.
 */
package com.ibm.java.diagnostics.healthcenter.api.classes;

public interface ClassHistogramEvent {

	public ClassHistogramData[] getHistogramData();

	public long getEventTime();
}
