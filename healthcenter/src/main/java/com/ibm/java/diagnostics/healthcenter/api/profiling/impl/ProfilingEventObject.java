/*
 * The object is filled in two steps: the constructor fixes only the event time, and the method and
 * call stack stay null until their setters run. Readers must handle either being null.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling.impl;

/**
 * A profiling sample: the method being run and its call stack.
 */
public class ProfilingEventObject {

	private long eventTime;
	private ProfilingMethodImpl method;
	private ProfilingMethodImpl[] callStack;

	public ProfilingEventObject(long eventTime) {
		this.eventTime = eventTime;
	}

	public long getEventTime() {
		return eventTime;
	}

	public ProfilingMethodImpl getMethod() {
		return method;
	}

	public ProfilingMethodImpl[] getCallStack() {
		return callStack;
	}

	public void setMethod(ProfilingMethodImpl method) {
		this.method = method;
	}

	/**
	 * The array reference itself is stored, so later changes the caller makes to that array show
	 * through here.
	 */
	public void setCallStack(ProfilingMethodImpl[] callStack) {
		this.callStack = callStack;
	}
}
