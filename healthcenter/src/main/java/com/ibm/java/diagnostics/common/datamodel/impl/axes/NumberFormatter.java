/*
 * Turns doubles into display strings, choosing the rounding by magnitude. Values smaller than one
 * in size keep two digits past the leading fractional position, values under one hundred keep two
 * decimals, and larger values become whole numbers; a second overload rounds to a fixed number of
 * decimals.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Default number formatter for data values whose scale and domain are unknown.
 */
public class NumberFormatter
{
	private static final NumberFormat format = new DecimalFormat();

	static
	{
		// The formatter always shows at least one fraction digit, so 0.5 prints with one decimal,
		// and it shows no more than ten.
		format.setMinimumFractionDigits(1);
		format.setMaximumFractionDigits(10);
	}

	/**
	 * @param num
	 *        to be faithfully pretty printed
	 * @return an appropriately rounded pretty printed string version of the input
	 */
	public static String prettyString(double num)
	{
		if (num == 0)
		{
			return String.valueOf(num);
		}
		else
		{
			String answer;
			if (num > 0)
			{
				if (num < 1)
				{
					// Casting to long truncates toward zero. For example, 0.0123 has log10 of
					// about -1.91, which becomes -1, so the precision is 1+2=3 and the value
					// rounds to 0.012.
					long digits = (long) Math.log10(num);
					double roundedNum = roundToPrecision(num, (-1 * digits) + 2);
					answer = format.format(roundedNum);
				}
				else if (num < 100)
				{
					double roundedNum = roundToPrecision(num, 2);
					answer = String.valueOf(roundedNum);
				}
				else
				{
					// Math.round returns a long, so values beyond the long range saturate at
					// Long.MAX_VALUE or Long.MIN_VALUE.
					long roundedNum = (long) roundToPrecision(num, 0);
					answer = String.valueOf(roundedNum);
				}
			}
			else
			{
				if (num > -1)
				{
					long digits = (long) Math.log10(Math.abs(num));
					double roundedNum = roundToPrecision(num, (-1 * digits) + 2);
					answer = format.format(roundedNum);
				}
				else if (num > -100)
				{
					double roundedNum = roundToPrecision(num, 2);
					answer = String.valueOf(roundedNum);
				}
				else
				{
					long roundedNum = (long) roundToPrecision(num, 0);
					answer = String.valueOf(roundedNum);
				}
			}
			return answer;
		}
	}

	/**
	 * Scales by 10^digits, rounds half up to a long, and scales back. For example, 3.14159 with 2
	 * becomes 314, then 314/100 = 3.14.
	 */
	private static double roundToPrecision(double num, long digits)
	{
		double rounder = Math.pow(10.0, digits);
		long numerator = Math.round(num * rounder);
		return (numerator / rounder);
	}

	public static String prettyString(double n, int digits)
	{
		String answer;

		// Zero digits uses Math.round directly so the text carries no trailing ".0".
		if (digits == 0)
		{
			long roundedNum = Math.round(n);
			answer = String.valueOf(roundedNum);
		}
		else
		{
			double roundedNum = roundToPrecision(n, digits);
			answer = String.valueOf(roundedNum);
		}
		return answer;
	}

}
