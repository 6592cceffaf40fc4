/*
 * Domain data held as a raw map of contents with a raw set of column names.
 */
package com.ibm.java.diagnostics.visualizer.data;

import java.util.Map;
import java.util.Set;

public interface StructuredData extends DomainData {

	public Set getColumnNames();
	
	public Map getContents();
	
}
