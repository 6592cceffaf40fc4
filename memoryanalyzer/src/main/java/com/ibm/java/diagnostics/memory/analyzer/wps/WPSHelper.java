package com.ibm.java.diagnostics.memory.analyzer.wps;

/**
 * Static helper class holding shared constants.
 * 
 */
public class WPSHelper {
	public final static String WPS_CATEGORY = "IBM Extensions/WebSphere Portal Server";

}
