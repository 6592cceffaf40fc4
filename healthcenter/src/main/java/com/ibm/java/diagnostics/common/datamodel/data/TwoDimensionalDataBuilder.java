/*
 * Mutable series of x/y points combining TwoDimensionalData and DataBuilder. A point can be added
 * from a y value alone, with no x or sequence argument, and the created builder is returned. It
 * can also be added from an explicit sequence, x and y, or as a ready DataPointBuilder.
 * setDataPoints replaces the points with a whole array.
 */
package com.ibm.java.diagnostics.common.datamodel.data;
import java.util.List;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;

public interface TwoDimensionalDataBuilder extends TwoDimensionalData, DataBuilder {

	public void setLabel(String newName);

	public DataPointBuilder addDataPointBuilder(double y, String comment);

	public DataPointBuilder addDataPointBuilder(double y);

	public void addDataPoint(int sequence, double x, double y, String comment);

	public void addDataPoint(int sequence, double x, double y);

	public void setDataPoints(DataPointBuilder[] builder);

	public boolean isEmpty();

	public AxisPair getAxisPair();

	/**
	 * An int argument selects this overload and a double the one below, so an int literal meant as
	 * an x position silently picks this one.
	 */
	public DataPointBuilder getDataPoint(int index);

	/**
	 * Looks a point up by a double x-axis position rather than an int.
	 */
	public DataPointBuilder getDataPoint(double xAxisPosition);

	public DataPointBuilder[] getDataPoints();

	public DataPointBuilder getLastDataPoint();

	public DataPointBuilder getMaxX();

	public DataPointBuilder getMaxY();

	public double getMeanX();

	public double getMeanY();

	public DataPointBuilder getMinX();

	public DataPointBuilder getMinY();

	public double getRawMeanX();

	public double getRawMeanY();

	public double getRawTotalX();

	public double getRawTotalY();

	public double getTotalX();

	public double getTotalY();

	public XDataAxis getXAxis();

	public YDataAxis getYAxis();

	/**
	 * Returns the points as a List, whereas getDataPoints returns an array.
	 */
	public List<DataPointBuilder> getAllDataPoints();

	public void addDataPointBuilder(DataPointBuilder dataPointBuilder);

	public void setEnabled(boolean isEnabled);

	public DataBuilder getTopLevelData(String nodeId);

	public void addData(DataBuilder data);

	public String getLabel();

	public DataPointBuilder getDataPointFromUncroppedData(int sequenceUID);
}
