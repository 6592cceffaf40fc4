/*
 * Marks the entry into a traced method on one thread's timeline. The handler links it to the exit
 * that closes the call, and a call counts as completed only once that link exists.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.data;

import com.ibm.java.diagnostics.common.datamodel.data.ActivityEndDataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.ActivityStartDataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;

public class MethodTraceEntryDataPoint extends MethodTraceDataPoint implements ActivityStartDataPoint {

	private ActivityEndDataPoint endPoint = null;

	public MethodTraceEntryDataPoint(int sequenceUID, double x, String name,
			AxisPair axisPair) {
		super(sequenceUID, x, name, axisPair);
	}
	
	public void setActivityEndDataPoint(ActivityEndDataPoint endPoint) {
		this.endPoint = endPoint;
	}

	public ActivityEndDataPoint getActivityEndDataPoint() {
		return endPoint;
	}

	/**
	 * Entries whose exit never arrived, for example when tracing stopped mid-call, stay incomplete
	 * because their link remains null.
	 */
	public boolean isCompleted() {
		if (endPoint != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the inherited comment instead of a separately stored name.
	 */
	public String getName() {
		return this.getComment();
	}

}
