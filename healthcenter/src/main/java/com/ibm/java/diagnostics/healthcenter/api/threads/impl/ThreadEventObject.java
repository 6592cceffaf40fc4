/*
 * The object is filled in stages. The constructor fixes the time and the thread name, and every
 * other field keeps its Java default until its setter runs: null for objects and arrays, 0 for the
 * count and the id. The arrays are stored by reference, not copied.
 */
package com.ibm.java.diagnostics.healthcenter.api.threads.impl;

import java.lang.management.LockInfo;
import java.lang.management.MonitorInfo;

/**
 * A thread of the monitored JVM at the time of a threads report.
 */
public class ThreadEventObject {

	private long eventTime;
	private String threadName;
	private String contendedMonitor;
	private LockInfo[] locksOwned;
	/**
	 * Set separately from ownedMonitors; nothing here keeps this count equal to that array's
	 * length.
	 */
	private int numMonitorsOwned;
	private MonitorInfo[] ownedMonitors;
	/**
	 * Held as a plain string rather than a Thread.State, so any text passed to setState is stored
	 * unchecked.
	 */
	private String state;
	private StackTraceElement[] threadCallStack;
	/**
	 * Stays 0 until setThreadId runs, so a 0 here cannot be told apart from a value that was never
	 * set.
	 */
	private long threadId;

	public ThreadEventObject(long eventTime, String threadName) {
		this.eventTime = eventTime;
		this.threadName = threadName;
	}

	public long getEventTime() {
		return eventTime;
	}

	public String getThreadName() {
		return threadName;
	}

	public String getContendedMonitor() {
		return contendedMonitor;
	}

	public LockInfo[] getLocksOwned() {
		return locksOwned;
	}

	public int getNumMonitorsOwned() {
		return numMonitorsOwned;
	}

	public MonitorInfo[] getOwnedMonitors() {
		return ownedMonitors;
	}

	public String getState() {
		return state;
	}

	public StackTraceElement[] getThreadCallStack() {
		return threadCallStack;
	}

	public long getThreadId() {
		return threadId;
	}

	public void setContendedMonitor(String contendedMonitor) {
		this.contendedMonitor = contendedMonitor;
	}

	public void setLocksOwned(LockInfo[] locksOwned) {
		this.locksOwned = locksOwned;
	}

	public void setNumMonitorsOwned(int numMonitorsOwned) {
		this.numMonitorsOwned = numMonitorsOwned;
	}

	public void setOwnedMonitors(MonitorInfo[] ownedMonitors) {
		this.ownedMonitors = ownedMonitors;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setThreadCallStack(StackTraceElement[] threadCallStack) {
		this.threadCallStack = threadCallStack;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}
}
