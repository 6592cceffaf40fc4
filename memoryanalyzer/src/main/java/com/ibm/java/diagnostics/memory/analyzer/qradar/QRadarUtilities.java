/*
 * Holds the menu category string that the QRadar queries are grouped under.
 */
package com.ibm.java.diagnostics.memory.analyzer.qradar;

public class QRadarUtilities {
	public static final String MENU_NAME = "IBM Extensions/QRadar";
}
