/*
 * Parses timestamps in the form "yyyy-MM-dd HH:mm:ss.SSS" through the inherited DateConverter
 * logic, in the JVM default time zone read when the class loads, using one shared instance.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.j926;

import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.DateConverter;

import java.util.TimeZone;

public class J926DateConverter extends DateConverter {

	private static final TimeZone J926 = TimeZone.getDefault();
	private static final String J926_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private static final String[] formats = {J926_FORMAT};
	private static final TimeZone[] timeZones = {J926};
	private static final J926DateConverter instance = new J926DateConverter();

	@Override
	protected String[] getUnlocalisedDateStrings() {
		return formats;
	}

	@Override
	protected TimeZone[] getTimezonesForDateStrings() {
		return timeZones;
	}

	/**
	 * Replaces the character at index 10 with a space so the text fits the format; input shorter
	 * than 11 characters makes substring throw.
	 */
	public static double parseDate(String stringValue) {
		String start = stringValue.substring(0,10);
		String end = stringValue.substring(11,stringValue.length());
		return instance.parse(start + " " + end);
	}

}
