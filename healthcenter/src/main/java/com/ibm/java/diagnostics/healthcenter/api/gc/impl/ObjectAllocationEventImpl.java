/*
 * Holds one object allocation: object name, call stack, allocation size, event time and an
 * optional request site, all fixed at construction.
 */
package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

import com.ibm.java.diagnostics.healthcenter.api.gc.ObjectAllocationEvent;

/**
 * Implementation of the Object allocation event API
 *
 */
public class ObjectAllocationEventImpl implements ObjectAllocationEvent {

	private String callStack;
	private String objectName;
	private long eventTime;
	private long allocationSize;
	private String requestSite;
	
	/**
	 * The shorter constructor delegates to the full one with a null request site, so
	 * getRequestSite returns null for events built this way.
	 */
	public ObjectAllocationEventImpl(String objectName, double time,
			String callStack, long allocationSize) {
		this(objectName, time, callStack, allocationSize, null);
	}
	
	public ObjectAllocationEventImpl(String objectName, double time,
			String callStack, long allocationSize, String requestSite) {
		super();
		this.callStack = callStack;
		// The time arrives as a double and is truncated to whole units, so 1500.7 is stored as
		// 1500.
		this.eventTime = (long) time;
		this.objectName = objectName;
		this.allocationSize = allocationSize;
		this.requestSite = requestSite;
	}

	public String getCallStack() {
		return callStack;
	}

	public String getObjectName() {
		return objectName;
	}

	public long getEventTime() {
		return eventTime;
	}

	public long getAllocationSize() {
		return allocationSize;
	}

	public String getRequestSite(){
		return requestSite;
	}

}
