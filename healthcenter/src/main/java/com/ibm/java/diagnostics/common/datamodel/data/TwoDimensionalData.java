/*
 * Read view of a series of x/y points on one axis pair. Points are reached by sequence UID or as
 * the last point, and extremes come back as whole DataPointBuilder points, not numbers, so both
 * coordinates are known. Totals and means exist in converted and raw form.
 */
package com.ibm.java.diagnostics.common.datamodel.data;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;

public interface TwoDimensionalData extends Data {

	public DataPointBuilder[] getDataPoints();

	public DataPointBuilder getMaxX();

	public DataPointBuilder getMaxY();

	public DataPointBuilder getMinX();

	public DataPointBuilder getMinY();

	public double getTotalX();

	public double getTotalY();

	public double getMeanX();

	public double getMeanY();

	public double getRawTotalX();

	public double getRawTotalY();

	public double getRawMeanX();

	public double getRawMeanY();

	public DataPointBuilder getLastDataPoint();

	public DataPointBuilder getDataPoint(int sequenceUID);

	public XDataAxis getXAxis();

	public YDataAxis getYAxis();

	public AxisPair getAxisPair();

	public boolean isEmpty();

	public String getLabel();
}
