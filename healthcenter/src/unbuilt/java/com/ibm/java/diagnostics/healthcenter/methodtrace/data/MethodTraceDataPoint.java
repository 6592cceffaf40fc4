/*
 * Holds one method-trace event for charting and adds a full method name that is set after
 * construction rather than passed to the constructor.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.data;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;

public class MethodTraceDataPoint extends FullEventDataPoint {
	
	/**
	 * Stays null until setFullMethodName is called; the handler sets it on every entry point but
	 * only on exit points that were paired with an entry.
	 */
	private String fullMethodName;

	public MethodTraceDataPoint(int sequenceUID, double x, String name,	AxisPair axisPair) {
		super(sequenceUID, x, name, axisPair);
	}
	
	public void setFullMethodName(String name) {
		fullMethodName = name;
	}
	

	public String getFullethodName(){
		return fullMethodName;
	}
	@Override
	public int getDataPointSize() {
		return 216;
	}
}
