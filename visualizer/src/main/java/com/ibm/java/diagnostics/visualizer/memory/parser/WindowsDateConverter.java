/*
 * Reads timestamps in one fixed pattern by handing that pattern to the DateConverter base class,
 * which does the parsing. The static parseDate sends every call through one shared instance.
 */
package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.DateConverter;

public class WindowsDateConverter extends DateConverter {
	/**
	 * Month comes before day, so "03/04/2010 12:00:00.000" is read as 4 March.
	 */
	private static final String WINDOWS_FORMAT = "MM/dd/yyyy HH:mm:ss.SSS" ;
	private static final String[] formats = {WINDOWS_FORMAT} ;
	private static final WindowsDateConverter instance = new WindowsDateConverter() ;

	@Override
	protected String[] getUnlocalisedDateStrings() {
		return formats ;
	}
	public static double parseDate(String stringValue) {
		return instance.parse(stringValue) ;
	}
}
