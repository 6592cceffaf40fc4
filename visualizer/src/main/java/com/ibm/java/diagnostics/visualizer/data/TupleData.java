package com.ibm.java.diagnostics.visualizer.data;

import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.PriorityQueue;

/**
 * A series of points plotted against an x and a y data axis.
 */
public interface TupleData extends DomainData {
	
	public XDataAxis getXAxis();
	
	/**
	 * Get the Y axis
	 */
	public YDataAxis getYAxis();
	
	public AxisPair getAxisPair();
	
	public DataPoint[] getDataPoints();
	
	/**
	 * Gives the points as a priority queue, so they come out in the queue's order and not the
	 * order they were added.
	 */
	public PriorityQueue<DataPoint> getSortedDataPoints();
	
	public DataPoint getLastDataPoint();
	
	/**
	 * Returns a tuple limited to what the output properties allow; tupleIsCropped reports whether
	 * that limit removes anything.
	 */
	public TupleData getCroppedTupleData(OutputProperties outputProperties);
	
	boolean tupleIsCropped(OutputProperties properties);
	
	/**
	 * Get the data point of a specific index
	 * @param index
	 */
	public DataPoint getDataPoint(int index);
	
	/**
	 * Set all the data point for this tuple
	 * @param dataPoints
	 */
	public void setDataPoints(DataPoint[] dataPoints);
	
	/**
	 * Add data point at this specific tuple
	 * @param yValue
	 * @param comment
	 */
	public void addDataPoint(double yValue, String comment);
	
	/**
	 * Add a data point to this tuple
	 * @param dataPoint
	 */
	public void addDataPoint(DataPoint dataPoint);
	
	/**
	 * Add a data point 
	 * @param sequenceUID
	 * @param xValue
	 * @param yValue
	 * @param comment
	 */
	public void addDataPoint(int sequenceUID, double xValue, double yValue, String comment);
	
	/**
	 * Raw statistics are in stored units; the overloads taking a unit choice give the same figures
	 * converted.
	 */
	public double getRawMinX();
	
	public double getRawMinY();

	public double getRawMaxX();

	public double getRawMaxY();
	
	public double getRawMeanX();

	public double getRawMeanY();
	
	public double getRawTotalX();
	
	public double getRawTotalY();
	
	public double getMinX(String xUnitChoice);
	
	public double getMinY(String yUnitChoice);

	public double getMaxX(String xUnitChoice);

	public double getMaxY(String yUnitChoice);
	
	public double getMeanX(String xUnitChoice);

	public double getMeanY(String yUnitChoice);
	
	public double getTotalX(String xUnitChoice);
	
	public double getTotalY(String yUnitChoice);

	/**
	 * Number of data points held by this tuple.
	 */
	public int length();
	
	public TupleMetaData getTupleMetaData();
		
}
