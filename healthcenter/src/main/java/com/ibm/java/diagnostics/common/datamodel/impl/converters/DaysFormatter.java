/*
 * Turns a day count into a localized string of hours, minutes and day number, and parses strings
 * back into days. The day number starts at 1, so format adds a day and parse subtracts one;
 * seconds are dropped both ways.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.impl.util.Messages;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;

/**
 * General utility for formatting and parsing days as days, hours and minutes.
 *
 */
public class DaysFormatter {

	   private static final int HOURS_PER_DAY = 24;
	   private static final int MINUTES_PER_HOUR = 60;
	   private static final int MILLISECONDS_PER_SECOND = 1000;
	   private static final int SECONDS_PER_HOUR = MINUTES_PER_HOUR * 60;
	   private static final int SECONDS_PER_MINUTE = 60;
	   public static final MessageFormat NORMALISED_TIME_FORMAT = new MessageFormat(
			   Messages.getString("DateUnitConverter.normalised.timestamp.format")); //$NON-NLS-1$
	static final private int SECONDS_PER_DAY = 24 * MINUTES_PER_HOUR * SECONDS_PER_MINUTE;
	public static final double MILLISECONDS_PER_DAY = 1.0 * SECONDS_PER_DAY * MILLISECONDS_PER_SECOND;
	public static final double DAYS_PER_MILLISECOND = 1.0 / (1.0 * SECONDS_PER_DAY * MILLISECONDS_PER_SECOND);
	/**
	 * Evaluates to 1,440, the minutes in a day, used by parse.
	 */
	private static final int MINUTES_PER_DAY = HOURS_PER_DAY * SECONDS_PER_MINUTE;
	
	
	  
	    public static String format(double  number) {
	       double rawDays = number * MILLISECONDS_PER_DAY;
	       // Rounds to whole milliseconds; the integer division below then drops any part of a
	       // second.
	       long milliseconds = Math.round(rawDays);
	       long timeInSeconds = milliseconds / MILLISECONDS_PER_SECOND;
	       // Adding one day makes the first day print as day 1: 0.5 days is 43,200 s, plus 86,400
	       // gives day 1, hour 12, minute 0.
	       timeInSeconds += SECONDS_PER_DAY;
	       long days = timeInSeconds / SECONDS_PER_DAY;
	       long hours = (timeInSeconds % SECONDS_PER_DAY) / SECONDS_PER_HOUR;
	       long minutes = (timeInSeconds % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
	       NumberFormat nformat = new DecimalFormat();
	       nformat.setMinimumIntegerDigits(2);
	       // Arguments are hours {0} and minutes {1}, each at least two digits, then day {2}.
	       return NORMALISED_TIME_FORMAT.format(
	               new Object[] { nformat.format(hours), nformat.format(minutes), String.valueOf(days)}); 
	    }
	    
	    public static double parse(String date) {
	       String[] elements = date.split(" ");
	       // Expects exactly three space-separated parts: "hh:mm", an ignored middle part and the
	       // day number; anything else yields 0.
	       if (elements.length != 3) {
	           return 0;
	       }
	       String[] times = elements[0].split(":");
	       // Undoes the one-day offset, so "12:00 x 1" gives 0 + 0.5 + 0 = 0.5; non-numeric parts
	       // throw NumberFormatException.
	       long days = new Long(elements[2]) - 1;
	       double hours = new Double(times[0]) / HOURS_PER_DAY;
	       double minutes = new Double(times[1]) / MINUTES_PER_DAY;
	       double answer = days + hours + minutes;
	    return answer;
	}

}
