/*
 * Immutable value for one traced method call, giving its method name, thread name and ID, and
 * start and end times, with times stored as whole longs.
 */
package com.ibm.java.diagnostics.healthcenter.api.methodtrace.impl;

import com.ibm.java.diagnostics.healthcenter.api.methodtrace.MethodTraceEvent;

public class MethodTraceEventImpl implements MethodTraceEvent{
	
	private String methodName;
	private String threadName;
	private long threadID;
	private long startTime;
	private long endTime;
	
	public MethodTraceEventImpl(String methodName, String threadName, long threadID, double startTime, double endTime) {
		this.methodName = methodName;
		this.threadName = threadName;
		this.threadID = threadID;
		// The double times are truncated toward zero by the cast, e.g. 1300.9 becomes 1300.
		this.startTime = (long) startTime;
		this.endTime = (long) endTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	@Override
	public String getName() {
		return methodName;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getThreadID() {
		return threadID;
	}

	@Override
	public String getThreadName() {
		return threadName;
	}

	

}
