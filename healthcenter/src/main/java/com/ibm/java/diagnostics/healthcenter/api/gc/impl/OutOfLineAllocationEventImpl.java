/*
 * Holds one out-of-line allocation: call stack, size, class name, class address and event time,
 * all fixed at construction.
 */
package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

import com.ibm.java.diagnostics.healthcenter.api.gc.OutOfLineAllocationEvent;

/**
 * Implementation of the Outofline allocation event API
 *
 */
public class OutOfLineAllocationEventImpl implements OutOfLineAllocationEvent {

	private String callStack;
	private long classAddress;
	private String className;
	private long eventTime;
	private long allocationSize;
	
	public OutOfLineAllocationEventImpl(double time,
			String callStack, long allocationSize, String className, long classAddress) {
		super();
		this.callStack = callStack;
		// The double time is truncated to a long; for example, 42.9 becomes 42.
		this.eventTime = (long) time;
		this.allocationSize = allocationSize;
		this.classAddress = classAddress;
		this.className = className;
		
	}

	public String getCallStack() {
		return callStack;
	}

	public long getEventTime() {
		return eventTime;
	}

	public long getAllocationSize() {
		return allocationSize;
	}

	public long getClassAddress(){
		return classAddress;
	}
	public String getClassName(){
		return className;
	}
}
