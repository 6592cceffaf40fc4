/*
 * Top-level aggregate keyed by a java.rmi UID and made of labelled variants. Source data is added
 * to it, variants can be removed by label, and it can produce a cropped data set for given output
 * properties.
 */
package com.ibm.java.diagnostics.visualizer.data;

import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.rmi.server.UID;

public interface DataSet extends Aggregated, AggregateData {

	public UID getUID();
	
	public Variant[] getVariants();
	
	public String[] getVariantLabels();
	
	public void addSourceData(SourceData sourceData);
	
	public DataSet getCroppedDataSet(OutputProperties properties);
	
	boolean dataIsCropped(OutputProperties properties);
	
	public void removeVariant(String variantLabel);
	
}
