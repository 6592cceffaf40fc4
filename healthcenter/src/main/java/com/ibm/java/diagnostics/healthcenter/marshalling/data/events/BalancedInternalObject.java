/*
 * Extends the GC event record with two extra timings, each changed only through its setter.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public class BalancedInternalObject extends GCInternalObject {
	/**
	 * Both start at -1, so a reader can tell a timing that was never set from a real value.
	 */
	private double gmpIncrementalTime = -1;
	private double pgcCycleTime = -1;

	public BalancedInternalObject(long heapSize, long freeHeap, double pauseTime, long eventTime) {
		super(heapSize, freeHeap, pauseTime, eventTime);
	}

	public double getGmpIncrementalTime() {
		return gmpIncrementalTime;
	}

	public void setGmpIncrementalTime(double gmpIncrementalTime) {
		this.gmpIncrementalTime = gmpIncrementalTime;
	}

	public double getPgcCycleTime() {
		return pgcCycleTime;
	}

	public void setPgcCycleTime(double pgcCycleTime) {
		this.pgcCycleTime = pgcCycleTime;
	}


}
