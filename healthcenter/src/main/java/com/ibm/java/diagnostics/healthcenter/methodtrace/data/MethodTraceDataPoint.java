/*
 * Data point for one traced method event that adds a separately stored full method name to the
 * event data point base and reports a fixed data point size.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.data;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;

public class MethodTraceDataPoint extends FullEventDataPoint {

	/**
	 * Null until setFullMethodName is called after construction.
	 */
	private String fullMethodName;
	
	public MethodTraceDataPoint(int sequenceUID, double x, String methodName,
			AxisPair axisPair) {
		super(sequenceUID, x, methodName, axisPair);
	}

	public void setFullMethodName(String fullMethodName) {
		this.fullMethodName = fullMethodName;
	}
	
	public String getFullethodName() {
		return fullMethodName;
	}

 	@Override
	public int getDataPointSize() {
		return 216;
	}
}
