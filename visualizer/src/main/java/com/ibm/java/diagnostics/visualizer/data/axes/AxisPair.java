/*
 * Pairs an X and a Y data axis and creates data points on them, either from y alone or with an
 * explicit sequence ID and x value.
 */
package com.ibm.java.diagnostics.visualizer.data.axes;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;

public interface AxisPair {

	public XDataAxis getXAxis();
	
	public YDataAxis getYAxis();
	
	public DataPoint createDataPoint(double yValue, String comment);
	
	public DataPoint createDataPoint(int sequenceUID, double xValue, double yValue, String comment);
	
}
