/*
 * Marks the exit from a traced method on one thread's timeline. When the handler finds a matching
 * open entry, it links the two points, records the elapsed time here and sets the full method
 * name.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.data;

import com.ibm.java.diagnostics.common.datamodel.data.ActivityEndDataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.ActivityStartDataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;

public class MethodTraceExitDataPoint extends MethodTraceDataPoint implements ActivityEndDataPoint {

	private ActivityStartDataPoint startPoint;
	/**
	 * Stays 0 for an unpaired exit; for a paired one it is this point's raw x minus the entry's
	 * raw x.
	 */
	private double durationTime = 0;

	public MethodTraceExitDataPoint(int sequenceUID, double x, String name,	AxisPair axisPair) {
		super(sequenceUID, x, name, axisPair);
		// Stays null when no open entry existed on the same timeline, such as an exit whose entry
		// came before tracing began.
		startPoint = null;
	}

	public void setActivityStartDataPoint(ActivityStartDataPoint startPoint) {
		this.startPoint = startPoint;
	}


	public ActivityStartDataPoint getActivityStartDataPoint() {
		return startPoint;
	}


	public String getName() {
		return this.getComment();
	}
	
	public void setDurationTime(double durationTime) {
		this.durationTime = durationTime;
	}
	public double getDurationTime() {
		return this.durationTime;
	}
}
