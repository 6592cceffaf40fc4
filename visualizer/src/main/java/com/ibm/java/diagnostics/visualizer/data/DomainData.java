/*
 * Data with a category, a display name and an emptiness check.
 */
package com.ibm.java.diagnostics.visualizer.data;

public interface DomainData extends Data {

	public String getCategory();
	
	public String getDisplayName();
	
	public boolean isEmpty();
	
}
