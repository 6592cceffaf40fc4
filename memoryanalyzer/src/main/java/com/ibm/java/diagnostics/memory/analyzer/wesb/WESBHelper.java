/*
 * Holds shared category path strings, and the queries here pass WESB_CATEGORY to their @Category
 * annotation.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb;

public class WESBHelper {
	public static final String WESB_CATEGORY = "IBM Extensions/WebSphere Enterprise Service Bus"; //$NON-NLS-1$
	public static final String PATH_CATEGORY = "IBM Extensions/Pathfinder"; //$NON-NLS-1$
}
