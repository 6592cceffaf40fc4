/*
 * Event object that carries the changed data set, set once in the constructor and never replaced.
 */
package com.ibm.java.diagnostics.visualizer.data;

public class DataSetChangedEvent {

	private DataSet dataSet;
	
	public DataSetChangedEvent(DataSet dataSet) {
		this.dataSet = dataSet;
	}
	
	public DataSet getDataSet() {
		return dataSet;
	}
	
}
