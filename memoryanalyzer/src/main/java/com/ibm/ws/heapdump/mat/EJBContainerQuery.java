package com.ibm.ws.heapdump.mat;

import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;

/**
 * Analyzes the internals of the EJB container, looking for structures and
 * other data related to the management of EJB runtime processes.
 */
@Name("EJB Container")
@Category("IBM Extensions/WebSphere Application Server")
@Help("Analyze EJB container caches, tables, and other data structures")
public class EJBContainerQuery extends AbstractTextQuery {

	/**
	 * Analyzer mode for the EJB container structures.
	 */
	protected String getAnalyzerCommandName() {
		return "analyzeejbc";
	}
	
}
