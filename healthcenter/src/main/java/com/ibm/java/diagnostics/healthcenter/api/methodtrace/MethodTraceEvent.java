/*
 * One traced method: its name, start and end times, and thread id and name.
 */
package com.ibm.java.diagnostics.healthcenter.api.methodtrace;

public interface MethodTraceEvent {

	public long getEndTime();

	public String getName();

	public long getStartTime();

	public long getThreadID();

	public String getThreadName();
}
