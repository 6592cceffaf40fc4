/*
 * A thread named in trace data, with its ID, name and an ordering.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace;

public interface TracedThread {

	public int compareTo(TracedThread o);

	public long getThreadID();

	public String getThreadName();
}
