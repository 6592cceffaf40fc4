package com.ibm.java.diagnostics.visualizer.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class GCMVUtilities {

    /**
     * Shared across threads; NumberFormat is not synchronized, so parseDouble locks it.
     */
    private static final NumberFormat EUROPEAN = NumberFormat.getInstance(Locale.FRANCE);
	/**
	 * Parse a double attribute. 
	 * If the given value cannot be parsed with Double.parseDouble(), 
	 * parse it as a European-formatted number (e.g. 3,14) 
	 * 
	 * @param str the value to parse, as a String
	 * @return a double
	 * @throws NumberFormatException if the given value cannot be parsed
	 */
	
	public static double parseDouble(String str) {
        try {
            return Double.parseDouble(str);
        } catch(NumberFormatException nfe) {
        	try {
        		// Parses a leading numeric prefix only, so "3,14abc" yields 3.14 rather than
        		// failing.
        		Number number;
        		synchronized (EUROPEAN) {
        			number = EUROPEAN.parse(str);
        		}
        		return number.doubleValue();
		      } catch(ParseException e) {}
	            // If the French-locale parse also fails, the original exception from
	            // Double.parseDouble is rethrown, so callers see the standard-format error
	            // message.
	            throw nfe;
        }
    }	
}
