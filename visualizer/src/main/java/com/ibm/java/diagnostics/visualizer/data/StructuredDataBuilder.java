/*
 * Mutable structured data, filled by put calls, with a size query.
 */
package com.ibm.java.diagnostics.visualizer.data;

public interface StructuredDataBuilder extends StructuredData {

	public void put(String label, Object value);
	
	public int size();
	
}
