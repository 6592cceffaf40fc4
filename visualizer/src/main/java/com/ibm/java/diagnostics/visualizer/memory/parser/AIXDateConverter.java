/*
 * Parses AIX-style date strings of the form "EEE MMM dd HH:mm:ss zzz yyyy" into a double by giving
 * that single pattern to DateConverter's inherited parsing, through one shared instance.
 */
package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.DateConverter;

public class AIXDateConverter extends DateConverter {

	private static final String AIX_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
	private static final String[] formats = { AIX_FORMAT };
	private static final AIXDateConverter instance = new AIXDateConverter();

	@Override
	protected String[] getUnlocalisedDateStrings() {
		return formats;
	}
	
	public static double parseDate(String date) {
		return instance.parse(date);
	}

}
