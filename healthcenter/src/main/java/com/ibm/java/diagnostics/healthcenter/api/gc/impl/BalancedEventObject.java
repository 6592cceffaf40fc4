/*
 * GC event that adds two balanced-collector timings to the heap size, free heap, pause time and
 * event time held by GCEventObject.
 */
package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

import com.ibm.java.diagnostics.healthcenter.api.gc.BalancedEvent;

public class BalancedEventObject extends GCEventObject implements BalancedEvent {
	
	/**
	 * Both timings start at -1, which the getters return until the matching setter is called.
	 */
	private double gmpIncrmental = -1;
	private double pgcCycleTime = -1;

	public BalancedEventObject(long heapSize, long freeHeap, double pauseTime, long eventTime) {
		super(heapSize, freeHeap, pauseTime, eventTime);
	}

	public double getGMPIncrementalTime() {
		return gmpIncrmental;
	}

	public double getPGCCycleTime() {
		return pgcCycleTime;
	}

	public void setGMPIncrmental(double gmpIncrmental) {
		this.gmpIncrmental = gmpIncrmental;
	}

	public void setPGCCycleTime(double pgcCycleTime) {
		this.pgcCycleTime = pgcCycleTime;
	}

}
