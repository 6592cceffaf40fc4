/*
 * Carries one thread's state at an event time. Only the name and the time are fixed at
 * construction. State, id, monitor and lock details, call stack and contended monitor are filled
 * in afterwards through setters. Any of these not set keep their defaults: null for objects and
 * zero for the id and the monitor count.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.lang.management.LockInfo;
import java.lang.management.MonitorInfo;

/**
 * <p>
 * A lightweight holder for the state of a single thread: its name, state, id,
 * owned monitors and locks, call stack and contended monitor.
 */
public class ThreadInternalObject extends BaseInternalObject {
	private String threadName;
	private String state;
	private long threadID = 0;
	/**
	 * Kept separately from ownedMonitors; nothing here ties this count to that array's length.
	 */
	private int numMonitorsOwned = 0;
	private MonitorInfo[] ownedMonitors;
	private LockInfo[] locksOwned;
	private StackTraceElement[] threadCallStack;
	private String contendedMonitor;

	public ThreadInternalObject(long eventTime, String threadName) {
		super(eventTime);
		this.threadName = threadName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public long getThreadID() {
		return threadID;
	}

	public void setThreadID(long threadID) {
		this.threadID = threadID;
	}

	public int getNumMonitorsOwned() {
		return numMonitorsOwned;
	}

	public void setNumMonitorsOwned(int numMonitorsOwned) {
		this.numMonitorsOwned = numMonitorsOwned;
	}

	public MonitorInfo[] getOwnedMonitors() {
		return ownedMonitors;
	}

	/**
	 * The array reference itself is stored, so later changes to the caller's array show through
	 * the getter. The other array setters behave the same way.
	 */
	public void setOwnedMonitors(MonitorInfo[] ownedMonitors) {
		this.ownedMonitors = ownedMonitors;
	}

	public LockInfo[] getLocksOwned() {
		return locksOwned;
	}

	public void setLocksOwned(LockInfo[] locksOwned) {
		this.locksOwned = locksOwned;
	}
	
	public StackTraceElement[] getThreadCallStack() {
		return threadCallStack;
	}

	public void setThreadCallStack(StackTraceElement[] threadCallStack) {
		this.threadCallStack = threadCallStack;
	}

	public String getContendedMonitor() {
		return contendedMonitor;
	}

	public void setContendedMonitor(String contendedMonitor) {
		this.contendedMonitor = contendedMonitor;
	}

	public String getThreadName() {
		return threadName;
	}

}
