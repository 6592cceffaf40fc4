/*
 * Holds the menu path that groups the workflow queries in the query menu.
 */
package com.ibm.java.diagnostics.memory.analyzer.baw;

public class BAWUtilities {

	public static final String MENU_NAME = "IBM Extensions/Business Automation Workflow";
}
