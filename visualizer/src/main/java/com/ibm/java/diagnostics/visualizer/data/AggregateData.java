/*
 * Contract for a container of three kinds of domain data (unstructured, structured and tuple),
 * each readable as an array or singly by a String or ID key. Tuple data can also be looked up by
 * name together with an x and y axis.
 */
package com.ibm.java.diagnostics.visualizer.data;

import com.ibm.java.diagnostics.visualizer.data.axes.Axis;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;

public interface AggregateData extends Data {

	public UnstructuredData[] getUnstructuredData();
	
	public StructuredData[] getStructuredData();
	
	public TupleData[] getTupleData();
	
	public UnstructuredData getUnstructuredData(String id);
	
	public UnstructuredData getUnstructuredData(ID id);
	
	public StructuredData getStructuredData(String id);
	
	public StructuredData getStructuredData(ID id);
	
	public TupleData getTupleData(String id);
	
	public TupleData getTupleData(ID id);
	
	/**
	 * Returns the shared DomainData supertype, so a caller can look up by ID without knowing which
	 * of the three kinds it is.
	 */
	public DomainData getData(ID id);
	
	public TupleData getTupleData(String id, Axis xAxis, Axis yAxis);

	public void add(UnstructuredData unstructuredData);

	public void add(StructuredData structuredData);
	
	public void add(TupleData tupleData);
	
	/**
	 * Tuple data is the only kind this interface can remove.
	 */
	public boolean removeTupleData(String id);
	
}
