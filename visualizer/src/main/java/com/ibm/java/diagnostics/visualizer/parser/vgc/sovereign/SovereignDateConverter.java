/*
 * Converts verbose GC date strings written as weekday, month, day, time and year into numbers,
 * using one shared instance whose only pattern is handed to the DateConverter base class.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.sovereign;

import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.DateConverter;

public class SovereignDateConverter extends DateConverter {

    private static final String format1 = "EEE MMM dd HH:mm:ss yyyy"; //$NON-NLS-1$
    private static final String[] formats = new String[] {format1 };
    private static final SovereignDateConverter instance = new SovereignDateConverter();

    @Override
    protected String[] getUnlocalisedDateStrings() {
        return formats;
    }

    /**
     * Static entry point that forwards to the inherited parse on the shared instance, so callers
     * never build their own converter.
     */
    public static double parseDate(String stringValue) {
        return instance.parse(stringValue);
    }       
}
