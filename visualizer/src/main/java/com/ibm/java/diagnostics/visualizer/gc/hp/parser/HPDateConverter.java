package com.ibm.java.diagnostics.visualizer.gc.hp.parser;

import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.DateConverter;

/**
 * The purpose of this class is to isolate date conversion issues for this plugin
 */
public class HPDateConverter extends DateConverter {

	/**
	 * Only one pattern is offered, so every date string must follow this shape, e.g. "Tue Mar 04
	 * 10:15:30 GMT 2008".
	 */
	private static final String format1 = "EEE MMM dd HH:mm:ss zzz yyyy"; //$NON-NLS-1$
 
	private static final String[] formats = {
		HPDateConverter.format1,
	};
	
	/**
	 * A single shared instance serves the static parseDate entry point, so parse must not keep
	 * per-call state.
	 */
	private static final HPDateConverter instance = new HPDateConverter();

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.parser.vgc.constants.DateConverter#getUnlocalisedDateStrings()
	 */
	protected String[] getUnlocalisedDateStrings() {
		return HPDateConverter.formats;
	}

	/**
	 * This method will attempt to match against any date format known to this plugin
	 * @param stringValue a String representation of a date
	 * @return the parsed date as a double
	 */
	public static double parseDate(String stringValue) {
		// Returns the date as a double so it can be used directly as the running timestamp base
		// for relative GC times.
		return HPDateConverter.instance.parse(stringValue);
	}
}
