/*
 * Mutable form of UnstructuredData that adds single entries to each of the four finding lists it
 * exposes as arrays.
 */
package com.ibm.java.diagnostics.visualizer.data;

public interface UnstructuredDataBuilder extends UnstructuredData {

	public void addComment(String comment);
	
	public void addWarning(String warning);
	
	public void addProblem(String problem);
	
	public void addGoodThing(String goodThing);
	
}
