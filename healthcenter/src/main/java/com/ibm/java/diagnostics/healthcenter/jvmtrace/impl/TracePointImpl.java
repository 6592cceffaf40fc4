/*
 * Adapts a trace point from the trace format API to the health center TracePoint interface,
 * pairing it with the TracedThread wrapper of the thread it was read from. Every getter forwards
 * to the wrapped point except getThread, which returns the stored wrapper, and getParameters,
 * which turns any failure into null. TraceParser builds one per trace point read and hands it to
 * each trace point handler.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace.impl;

import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;

import java.math.BigInteger;

public class TracePointImpl implements TracePoint{

	/**
	 * Every forwarding getter reads this, so it must be non-null before any getter is called.
	 */
	com.ibm.jvm.trace.format.api.TracePoint tp;
	private final TracedThread thread;
	
	public TracePointImpl(TracedThread thread, com.ibm.jvm.trace.format.api.TracePoint tp){
		this.tp = tp;
		this.thread = thread;
	}
	
	@Override
	public String getComponent() {
		return tp.getComponent();
	}

	@Override
	public String getContainerComponent() {
		return tp.getContainerComponent();
	}

	@Override
	public String getFormattedParameters() {
		return tp.getFormattedParameters();
	}

	@Override
	public String getFormattedTime() {
		return tp.getFormattedTime();
	}

	@Override
	public String[] getGroups() {
		return tp.getGroups();
	}

	@Override
	public int getID() {
		return tp.getID();
	}

	@Override
	public int getLevel() {
		return tp.getLevel();
	}

	@Override
	public int getMicrosecondsCount() {
		return tp.getMicrosecondsCount();
	}

	@Override
	public String getParameterFormattingTemplate() {
		return tp.getParameterFormattingTemplate();
	}

	@Override
	public Object[] getParameters() {
		// Callers must allow for null here: any exception thrown by the wrapped point is swallowed
		// and reported as null.
		Object[] parms = null;
		try{
			parms = tp.getParameters();
		} catch (Exception e){
			//Ignore; null is returned when the parameters cannot be obtained
		}
		return parms;
	}

	@Override
	public TracedThread getThread() {
		return thread;
	}

	@Override
	public long getTimestampMillis() {
		return tp.getTimestampMillis();
	}

	@Override
	public String getType() {
		return tp.getType();
	}
	
	@Override
	public BigInteger getRawTimeStamp(){
		return tp.getRawTime();
	}
	
	@Override
	public String toString(){
		return tp.toString();
	}

}
