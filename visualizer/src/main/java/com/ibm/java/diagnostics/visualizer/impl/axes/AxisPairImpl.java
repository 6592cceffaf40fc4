/*
 * Binds one X and one Y data axis so data points can be created against them, and each point keeps
 * a reference back to this pair.
 */
package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.impl.data.DataPointImpl;

public class AxisPairImpl implements AxisPair {

	private XDataAxisImpl xAxis;
	private YDataAxisImpl yAxis;

	/**
	 * Both axes are cast to their Impl classes, so passing any other implementation fails with
	 * ClassCastException.
	 */
	public AxisPairImpl(XDataAxis xAxis, YDataAxis yAxis) {
		this.xAxis = (XDataAxisImpl)xAxis;
		this.yAxis = (YDataAxisImpl)yAxis;
	}

	/**
	 * Takes the sequence UID and x value from the X axis's current state, so only y and the
	 * comment come from the caller.
	 */
	public DataPoint createDataPoint(double y, String comment) {
		return new DataPointImpl(xAxis.getSequenceUID(), xAxis.getX(), y, comment, this);
	}

    public DataPoint createDataPoint(int sequenceUID, double x, double y, String comment) {
        return new DataPointImpl(sequenceUID, x, y, comment, this);
    }

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.data.axes.AxisPair#getXAxis()
	 */
	public XDataAxis getXAxis() {
		return xAxis;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.data.axes.AxisPair#getYAxis()
	 */
	public YDataAxis getYAxis() {
		return yAxis;
	}
	
	@Override
	public String toString()
	{
	  // Shows the units as (x,y), e.g. ms and MB give (ms,MB).
	  return new StringBuilder()
	    .append("(") //$NON-NLS-1$
	    .append(xAxis.getUnits())
	    .append(",") //$NON-NLS-1$
	    .append(yAxis.getUnits())
	    .append(")") //$NON-NLS-1$
	    .toString();
	}
}
