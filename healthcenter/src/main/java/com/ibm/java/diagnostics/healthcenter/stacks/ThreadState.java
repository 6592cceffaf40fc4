/*
 * Holds mutable per-thread state while trace is read: the stack data point being built and the
 * latest trace point, each null until its setter stores one.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;

public class ThreadState {

	private StackTraceDataPoint currentStackDataPoint;
	private TracePoint currentTracepoint;
	
	public StackTraceDataPoint getCurrentStackDataPoint() {
		return currentStackDataPoint;
	}
	/**
	 * Replaces the stored reference outright, so passing null clears it.
	 */
	public void setCurrentStackDataPoint(StackTraceDataPoint currentStack) {
		this.currentStackDataPoint = currentStack;
	}
	public TracePoint getCurrentTracepoint() {
		return currentTracepoint;
	}
	public void setCurrentTracepoint(TracePoint currentTracepoint) {
		this.currentTracepoint = currentTracepoint;
	}
	
}
