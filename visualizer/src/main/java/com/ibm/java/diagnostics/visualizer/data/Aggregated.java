/*
 * Aggregate data that can also hand back one representative AggregateData.
 */
package com.ibm.java.diagnostics.visualizer.data;

public interface Aggregated extends AggregateData {

	public AggregateData getRepresentativeData();
	
}
