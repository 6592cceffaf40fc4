/*
 * Wraps a trace format API thread so that TraceParser can map it to a TracedThread and keep a
 * per-thread count of missing trace bytes. Equality, ordering, hashing and text all defer to the
 * wrapped thread, so two wrappers of the same thread are equal. The parser adds each
 * MissingDataException byte count to this total and resets it to zero once reported.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace.impl;

import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.jvm.trace.format.api.TraceThread;

class TracedThreadImpl implements TracedThread{

	private final TraceThread thread;
	private long missingDataBytes;
	
	public TracedThreadImpl(TraceThread thread){
		this.thread = thread;
		this.missingDataBytes = 0;
	}
	
	@Override
	public int compareTo(TracedThread o) {
		// Throws ClassCastException if o is some other TracedThread implementation.
		return thread.compareTo(((TracedThreadImpl)o).thread);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof TracedThreadImpl){
			TracedThreadImpl other = (TracedThreadImpl)o;
			return thread.equals(other.thread);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return thread.hashCode();
	}

	@Override
	public String toString(){
		return thread.toString();
	}

	synchronized long getMissingDataBytes() {
		return missingDataBytes;
	}

	synchronized void setMissingDataBytes(long missingDataBytes) {
		this.missingDataBytes = missingDataBytes;
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread#getThreadID()
	 */
	@Override
	public long getThreadID() {
		return thread.getThreadID();
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread#getThreadName()
	 */
	@Override
	public String getThreadName() {
		return thread.getThreadName();
	}
}
