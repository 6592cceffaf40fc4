/*
 * Couples an x data axis with a y data axis and creates DataPointBuilder points on them, with or
 * without a comment. It can also create an event point that takes no arguments.
 */
package com.ibm.java.diagnostics.common.datamodel.data.axes;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;

public interface AxisPair {

	public XDataAxis getXAxis();

	public YDataAxis getYAxis();

	public DataPointBuilder createDataPointBuilder(int sequenceUID, double x, double y, String comment);

	public DataPointBuilder createDataPointBuilder(int sequenceUID, double x, double y);

	public DataPointBuilder createEventDataPoint();
}
