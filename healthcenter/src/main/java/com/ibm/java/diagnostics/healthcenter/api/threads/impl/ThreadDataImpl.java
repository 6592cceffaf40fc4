package com.ibm.java.diagnostics.healthcenter.api.threads.impl;

import com.ibm.java.diagnostics.healthcenter.api.impl.TimeDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.threads.ThreadData;

import java.lang.management.LockInfo;
import java.lang.management.MonitorInfo;

/**
 * 
 * This class represents an individual Thread. 
 *
 */
public class ThreadDataImpl extends TimeDataImpl implements ThreadData {

	private String contendedMonitor;

	private String name;

	private String[] ownedMonitors;

	private String contendedMonitorOwner;

	private Thread.State state;

	private StackTraceElement[] stack;
	
	/**
	 * Defaults to an empty array so the seven-argument constructor leaves getLockedSynchronizers
	 * returning an empty array, not null.
	 */
	private LockInfo[] lockInfos = new LockInfo[0];
	
	/**
	 * Defaults to an empty array so the seven-argument constructor leaves getLockedMonitors
	 * returning an empty array, not null.
	 */
	private MonitorInfo[] monitorInfos = new MonitorInfo[0];
	
	/**
	 * Stays 0 unless the ten-argument constructor is used.
	 */
	private long threadID;
	
	/**
	 * Data Constructor
	 * 
	 * @param eventTime
	 * @param name The thread name
	 * @param state The thread state
	 * @param ownedMonitors The Strings representing the locks the thread has listed as held
	 * @param contendedMonitor The String representing the contended lock
	 * @param contendedMonitorOwner A String describing which thread holds the contended lock
	 * @param stackLines The stack of the thread
	 */
	public ThreadDataImpl(double eventTime, String name, Thread.State state, String[] ownedMonitors, String contendedMonitor,
			String contendedMonitorOwner, final StackTraceElement[] stackLines) {
		super(eventTime);
		this.name = name;
		this.state = state;
		this.ownedMonitors = ownedMonitors;
		this.contendedMonitor = contendedMonitor;
		this.contendedMonitorOwner = contendedMonitorOwner;
		// Arrays are stored as given, so later changes by the caller show through the getters.
		this.stack = stackLines;
	}
	
	public ThreadDataImpl(double eventTime, String name, Thread.State state,
			String[] ownedMonitors, String contendedMonitor,
			String contendedMonitorOwner, StackTraceElement[] stackLines,
			MonitorInfo[] monitorInfo, LockInfo[] lockInfos) {
		// Chains to the base constructor, then replaces the empty lock defaults with whatever is
		// passed, including null.
		this(eventTime, name, state, ownedMonitors, contendedMonitor, contendedMonitorOwner, stackLines);
		// A null argument here replaces the empty default, so the getter would then return null.
		this.monitorInfos = monitorInfo;
		this.lockInfos = lockInfos;
	}


	public ThreadDataImpl(double eventTime, String name, Thread.State state,
			String[] ownedMonitors, String contendedMonitor,
			String contendedMonitorOwner, StackTraceElement[] stackLines,
			MonitorInfo[] monitorInfo, LockInfo[] lockInfos, long threadID) {
		// Chains through the nine-argument constructor so the lock arrays are set before the id.
		this(eventTime, name, state, ownedMonitors, contendedMonitor, contendedMonitorOwner, stackLines, monitorInfo, lockInfos);
		this.threadID = threadID;
	}

	@Override
	public String getContendedMonitor() {
		return contendedMonitor;
	}

	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * @return The JVM assigned thread id for this snap shot
	 */
	public long getThreadID() {
		return threadID;
	}

	@Override
	public String[] getOwnedMonitors() {
		return ownedMonitors;
	}

	@Override
	public Thread.State getState() {
		return state;
	}

	@Override
	public String getContendedMonitorOwner() {
		return contendedMonitorOwner;
	}

	@Override
	public StackTraceElement[] getStackTrace() {
		return stack;
	}
	
	/**
	 * @return The array of monitors locked by this thread
	 */
	@Override
	public MonitorInfo[] getLockedMonitors(){
		return monitorInfos;
	}
	
	/**
	 * @return The array of LockInfos associated with this thread. Is a list of synchronizers.
	 */
	@Override
	public LockInfo[] getLockedSynchronizers(){
		return lockInfos;
	}

}
