/*
 * Collects data from one source at two levels, the level chosen by the DataLevel passed to each
 * addData call. Each level can be read back as AggregateData.
 */
package com.ibm.java.diagnostics.visualizer.data;

public interface SourceData {

	public boolean isEmpty();
	
	public String getVariantLabel();
	
	/**
	 * Sets the identifier for this source's variant.
	 */
	public void setVariantIdentifier(String identifier);
	
	public AggregateData getVariantLevelData();
	
	public AggregateData getDataSetLevelData();
	
	public void addData(UnstructuredData unstructuredData, DataLevel level);
	
	public void addData(StructuredData unstructuredData, DataLevel level);
	
	public void addData(TupleData unstructuredData, DataLevel level);
	
}
