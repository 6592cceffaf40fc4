/*
 * Writable tuple data that redeclares the point-adding methods of TupleData and adds a setter for
 * tuple metadata.
 */
package com.ibm.java.diagnostics.visualizer.data;

import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;

public interface TupleDataBuilder extends TupleData {

	public void setDataPoints(DataPoint[] dataPoints);
	
	public void addDataPoint(double value, String comment);
	
	public void addDataPoint(DataPoint dataPoint);
	
	/**
	 * Takes an explicit sequence ID and x value, where the two-argument form takes only y and a
	 * comment.
	 */
	public void addDataPoint(int sequenceID, double x, double y, String comment);
	
	public void setTupleMetaData(TupleMetaData tupleMetaData);
	
}
