package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * This class is intended to take a given number and present it using a consistent number of digits after the decimal
 * point and/or significant figures. This is to ensure that the numbers on axes and wherever else they may be displayed
 * are all lined up neatly and look more consistent.
 * Currently this class is only focused on trying to deal with numbers that have 3 or fewer digits before the decimal
 * point, since larger and smaller numbers are uncommon.
 */
public class NumberFormatter {

	/**
	 * Shared by every prettyString(double) call; only the branches for values between -1 and 1 use
	 * it.
	 */
	private static final NumberFormat format = new DecimalFormat();
	static {
		// At least one fraction digit, so a value that rounds up to a whole number still prints as
		// "1.0".
		format.setMinimumFractionDigits(1);
		// At most ten fraction digits, so magnitudes below about 1e-10 print as "0.0".
		format.setMaximumFractionDigits(10);
	}

	/**
	 * This method implements the rules as defined in the class header. It can return strings in the format "X.XX",
	 * "XX.X", "XXX", with an appropriate number of leading zeroes inserted as necessary.
	 * 
	 * @param num
	 *            the number we want to format
	 * @return the neatly formatted String representation
	 */
	public static String prettyString(double num) {
		String toReturn;
		// Also true for -0.0, which prints as "-0.0".
		if (num == 0) {
			toReturn = String.valueOf(num);
		} else {
			// NaN fails every comparison here and lands in the last branch, where Math.round(NaN)
			// is 0, giving "0".
			if (num > 0) {
				if (num < 1) {
					// might need to prepend extra zeroes
					double trimmed = roundToPrecision(num, 2 + (-1 * (long) Math.log10(num)));
					// DecimalFormat avoids the exponent form String.valueOf gives below 0.001,
					// such as "1.0E-4".
					toReturn = format.format(trimmed);
				} else if (num < 10) {
					toReturn = String.valueOf(roundToPrecision(num, 2));
				} else if (num < 100) {
					toReturn = String.valueOf(roundToPrecision(num, 1));
				} else {
					// The long cast drops the ".0" from values of 100 or more.
					toReturn = String.valueOf((long) roundToPrecision(num, 0));
				}
			} else {
				if (num > -1) {
					// might need to prepend extra zeroes
					double trimmed = roundToPrecision(num, 2 + (-1 * (long) Math.log10(-num)));
					toReturn = format.format(trimmed);
				} else if (num > -10) {
					toReturn = String.valueOf(roundToPrecision(num, 2));
				} else if (num > -100) {
					toReturn = String.valueOf(roundToPrecision(num, 1));
				} else {
					toReturn = String.valueOf((long) roundToPrecision(num, 0));
				}

			}
		}
		return toReturn;
	}
	
	
	/**
	 * Rounds half up. A negative precision rounds to tens, hundreds and so on. Products beyond the
	 * long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
	 */
	private static double roundToPrecision(double toTrim, long precision) {
		double multiplier = Math.pow(10, precision);
		return Math.round(toTrim * multiplier) / multiplier;
	}

	/**
	 * This method will take a number and return a String representation of it rounded to the number of digits
	 * specified in the digitsAfterDecimalPoint parameter. Note that this may lead to unattractive results like "0.0"
	 * for very small values.
	 * 
	 * @param num
	 *            the number we want to format
	 * @param digitsAfterDecimalPoint
	 *            the precision for the formatted number
	 * @return the rounded String representation
	 */
	public static String prettyString(double num, int digitsAfterDecimalPoint) {
		String toReturn;
		if (digitsAfterDecimalPoint == 0) {
			// Math.round gives a long, so there is no trailing ".0".
			toReturn = String.valueOf(Math.round(num));
		} else {
			double precision = roundToPrecision(num, digitsAfterDecimalPoint);
			toReturn = String.valueOf(precision);
		}
		return toReturn;
	}

}
