package com.ibm.java.diagnostics.common.datamodel.data;
import java.util.List;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;

public interface TwoDimensionalDataBuilder extends TwoDimensionalData, DataBuilder {

	public DataPointBuilder getMaxY();

	public double getRawMeanY();

	public DataPointBuilder getMinY();

	public void setLabel(String label);

	public DataPointBuilder addDataPointBuilder(double y, String comment);

	public DataPointBuilder addDataPointBuilder(double y);

	public void addDataPoint(int sequenceNumber, double x, double y, String comment);

	public void addDataPoint(int sequenceNumber, double x, double y);

	public void setDataPoints(DataPointBuilder[] newDataPoints);

	public boolean isEmpty();

	public AxisPair getAxisPair();

	public DataPointBuilder getDataPoint(int sequenceUID);

	public DataPointBuilder[] getDataPoints();

	public DataPointBuilder getLastDataPoint();

	public DataPointBuilder getMaxX();

	public double getMeanX();

	public double getMeanY();

	public DataPointBuilder getMinX();

	public double getRawMeanX();

	public double getRawTotalX();

	public double getRawTotalY();

	public double getTotalX();

	public double getTotalY();

	public XDataAxis getXAxis();

	public YDataAxis getYAxis();

	public String getLabel();

	public DataPointBuilder getDataPointFromUncroppedData(int sequenceUID);

	public List<DataPointBuilder> getAllDataPoints();
}
