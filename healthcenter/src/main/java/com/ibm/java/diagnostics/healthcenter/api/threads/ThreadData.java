/*
 * Read-only view of one thread at one sampled time: its name, state and stack, the monitors it
 * owns or contends for, and the locks and synchronizers it holds, using the java.lang.management
 * types.
 */
package com.ibm.java.diagnostics.healthcenter.api.threads;
import java.lang.management.LockInfo;
import java.lang.management.MonitorInfo;

import com.ibm.java.diagnostics.healthcenter.api.TimeData;

public interface ThreadData extends TimeData {

	public String getContendedMonitor();

	public String getName();

	public String[] getOwnedMonitors();

	public Thread.State getState();

	public String getContendedMonitorOwner();

	public StackTraceElement[] getStackTrace();

	public MonitorInfo[] getLockedMonitors();

	public LockInfo[] getLockedSynchronizers();

	public long getTime();
}
