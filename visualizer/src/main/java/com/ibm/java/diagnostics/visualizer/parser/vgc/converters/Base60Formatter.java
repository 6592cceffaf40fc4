/*
 * Turns a decimal count of a larger time unit into colon-separated base-60 text and back.
 * formatToHours selects three fields instead of two, and the lower fields are zero-padded to two
 * digits.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

public class Base60Formatter {

	private static final String ZERO = "0";
	private static final String COLON = ":";
	private static final String EMPTY = "";

	public static String format( double decimalValue, boolean formatToHours ) {
		double largestUnit = Math.floor(decimalValue);
		// The fractional part times 60 gives the middle field: 1.5 yields 1 and 30, so the
		// two-field output is "1:30".
		double midUnit = (decimalValue - Math.floor(decimalValue)) * 60;
		double smallestUnit;
		if( formatToHours ) {
			smallestUnit = (midUnit - Math.floor(midUnit)) * 60;
			smallestUnit = Math.round(smallestUnit);
			// Rounded seconds can reach 60 and carry. With 1.9999 they become 0, the minutes reach
			// 60 and carry again below, giving "2:00:00".
			if (smallestUnit > 59) {
				smallestUnit = 0;
				midUnit += 1;
			}		
			midUnit = Math.floor(midUnit);
		} else {
			smallestUnit = 0;
			midUnit = Math.round(midUnit);			
		}

		if( midUnit > 59 ) {
			midUnit = 0;
			largestUnit += 1;
		}
				
		largestUnit = Math.floor(largestUnit);
		
		String largestUnitString = "" + (int)largestUnit;	
		String midUnitString = (midUnit < 10 ? ZERO : EMPTY) + (int)midUnit;
		String smallestUnitString = (smallestUnit < 10 ? ZERO : EMPTY) + (int)smallestUnit;
		String formattedString = largestUnitString + COLON + midUnitString;		
		formattedString += formatToHours ? COLON + smallestUnitString : EMPTY;
		return formattedString;
	}
	
	public static double parse( String stringRepresentation ) {
		if( ! stringRepresentation.contains(COLON) )
			return 0; // The given string is not valid (it should be in the format hh:mm or mm:ss)
		
		// "1:30" parses to 1.5 and "0:00:36" to 0.01. Other field counts give 0, and a non-numeric
		// field makes Double.parseDouble throw NumberFormatException.
		String[] timeElements = stringRepresentation.split( COLON );

		if( timeElements.length == 2 ) { // hh:mm was entered
			double value = Double.parseDouble(timeElements[0]) + 
				Double.parseDouble(timeElements[1]) / 60; 
			return value;
		} else if( timeElements.length == 3 ) { // hh:mm:ss was entered
			double value = Double.parseDouble(timeElements[0]) + 
					Double.parseDouble(timeElements[1]) / 60 + 
					Double.parseDouble(timeElements[2]) / 60 / 60; 
			return value;
		} else {
			// String not valid
			return 0;
		}
	}
	
}
