/*
 * Holds an event at time x with an array of compilation details; the array reference is stored as
 * given, so changes made by the caller or through the getter show in the point.
 */
package com.ibm.java.diagnostics.healthcenter.jit;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.EventDataPoint;

public class JITMethodDataPointImpl extends EventDataPoint {
	
	private Object[] compilationInfo;
	
	public JITMethodDataPointImpl(int sequenceUID, double x, AxisPair axisPair, Object[] compilationInfo) {
		super(sequenceUID, x, axisPair);
		setCompilationInfo(compilationInfo);
	}

	/**
	 * @return the compilationInfo
	 */
	public Object[] getCompilationInfo() {
		return compilationInfo;
	}

	/**
	 * @param compilationInfo the compilationInfo to set
	 */
	public void setCompilationInfo(Object[] compilationInfo) {
		this.compilationInfo = compilationInfo;
	}
	
}
