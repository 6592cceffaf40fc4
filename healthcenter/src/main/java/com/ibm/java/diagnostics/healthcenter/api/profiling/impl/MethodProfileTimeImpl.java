/*
 * Gives a profiled method's sample time the MethodProfileTime type, passing the event time
 * unchanged to TimeDataImpl.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling.impl;

import com.ibm.java.diagnostics.healthcenter.api.impl.TimeDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.profiling.MethodProfileTime;

public class MethodProfileTimeImpl extends TimeDataImpl implements MethodProfileTime {
	
	public MethodProfileTimeImpl(double eventTime) {
		super(eventTime);
	}
}
