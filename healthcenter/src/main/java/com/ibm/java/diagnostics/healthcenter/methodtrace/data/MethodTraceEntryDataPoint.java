/*
 * Method entry event that can be linked to its matching exit event, so it acts as the start of an
 * activity whose name is the event comment.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.data;

import com.ibm.java.diagnostics.common.datamodel.data.ActivityEndDataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.ActivityStartDataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;

public class MethodTraceEntryDataPoint extends MethodTraceDataPoint implements ActivityStartDataPoint {
	
	/**
	 * Stays null until an exit is paired with this entry, and isCompleted reports exactly whether
	 * it has been set.
	 */
	private ActivityEndDataPoint endPoint = null;

	public MethodTraceEntryDataPoint(int sequenceUID, double x, String comment,
			AxisPair axisPair) {
		super(sequenceUID, x, comment, axisPair);
	}
	
	public void setActivityEndDataPoint(ActivityEndDataPoint endPoint) {
	    this.endPoint = endPoint;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.ActivityStartDataPoint#getActivityEndDataPoint()
	 */
	public ActivityEndDataPoint getActivityEndDataPoint() {
	    return endPoint;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.ActivityStartDataPoint#isCompleted()
	 */
	public boolean isCompleted() {
		if (endPoint != null){
			return true;
		}
		return false;
	}

	/**
	 * When the method trace parser builds this point, the comment holds the qualified method name.
	 */
	public String getName() {
		return this.getComment();
	}
}
