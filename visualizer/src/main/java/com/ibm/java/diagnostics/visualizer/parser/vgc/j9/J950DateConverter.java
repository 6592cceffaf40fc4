package com.ibm.java.diagnostics.visualizer.parser.vgc.j9;

import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.DateConverter;

import java.util.TimeZone;

/**
 * Handles the date formats of the IBM J9 5.0 and 6 headers
 * @see DateConverter
 */
public class J950DateConverter extends DateConverter {
	
	private static final TimeZone JAVA6_TIMEZONE = TimeZone.getDefault();
	
	/**
	 * The timezone is not in the string so the default timezone is used
	 */
	private static final TimeZone JAVA5_ZONE = TimeZone.getDefault();
	
	private static final String JAVA5_FORMAT =
		"EEE MMM dd HH:mm:ss yyyy"; //$NON-NLS-1$
	
	private static final String JAVA6_FORMAT = "MMM dd HH:mm:ss yyyy"; //$NON-NLS-1$
	
	/**
	 * Paired by index with timeZones. Both entries use the JVM default zone captured when the
	 * class loads. The second format has no day of week.
	 */
	private static final String[] formats = {JAVA5_FORMAT, JAVA6_FORMAT};
	private static final TimeZone[] timeZones = {JAVA5_ZONE, JAVA6_TIMEZONE};
	
	private static final J950DateConverter instance = new J950DateConverter();
	
	protected String[] getUnlocalisedDateStrings() {
		return formats;
	}
	
	protected TimeZone[] getTimezonesForDateStrings() {
		return timeZones;
	}
	
	/**
	 * @return the number of milliseconds since January 1, 1970, 00:00:00 GMT represented by this <code>String</code> object in IBM J95 format.
	 */
	public static double parseDate(String stringValue) {
		return instance.parse(stringValue);
	}

}
