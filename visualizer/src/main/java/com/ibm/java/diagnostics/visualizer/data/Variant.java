/*
 * Labelled aggregate of data; DataSet returns an array of these.
 */
package com.ibm.java.diagnostics.visualizer.data;

public interface Variant extends AggregateData, Aggregated {

	public String getLabel();
	
}
