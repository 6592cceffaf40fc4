/*
 * Textual findings grouped as problems, warnings, comments and good things, plus one value string.
 */
package com.ibm.java.diagnostics.visualizer.data;

public interface UnstructuredData extends DomainData {

	public String[] getProblems();
	
	public String[] getWarnings();
	
	public String[] getComments();
	
	public String[] getGoodThings();
	
	public String getValue();
	
}
