/*
 * Method exit event that acts as the end of an activity, holding a link back to its entry event
 * and the time that passed between the two.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.data;

import com.ibm.java.diagnostics.common.datamodel.data.ActivityEndDataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.ActivityStartDataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;

public class MethodTraceExitDataPoint extends MethodTraceDataPoint implements ActivityEndDataPoint {

    private ActivityStartDataPoint startPoint;
    /**
     * Stays 0 for an exit that never gets paired with an entry. The parser sets it to exit x minus
     * entry x, so an entry at 100.0 and an exit at 112.5 give 12.5.
     */
    private double durationTime = 0;

    public MethodTraceExitDataPoint(int sequenceUID, double x, String comment,
            AxisPair axisPair) {
        super(sequenceUID, x, comment, axisPair);
        startPoint = null;
    }
    
    public void setActivityStartDataPoint(ActivityStartDataPoint startPoint) {
        this.startPoint = startPoint;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.ActivityEndDataPoint#getActivityStartDataPoint()
     */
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
		return durationTime;
	}
}
