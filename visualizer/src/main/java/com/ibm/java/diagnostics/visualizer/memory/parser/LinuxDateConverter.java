/*
 * Converts date text in the "EEE MMM dd HH:mm:ss zzz yyyy" form to a number, using one shared
 * instance whose only accepted pattern is that one.
 */
package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.DateConverter;

public class LinuxDateConverter extends DateConverter {
	
	private static final String AIX_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy"; //$NON-NLS-1$
	private static final String[] formats = new String[] {AIX_FORMAT};
	private static final LinuxDateConverter instance = new LinuxDateConverter();

	@Override
	protected String[] getUnlocalisedDateStrings() {
		return formats;
	}

	public static double parseDate(String stringValue) {
		return instance.parse(stringValue);
	}

}
