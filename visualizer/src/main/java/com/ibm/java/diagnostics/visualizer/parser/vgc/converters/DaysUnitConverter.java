/*
 * Shows millisecond values as elapsed time since an offset set through setOffset, as days, hours,
 * minutes and seconds laid out by a pattern from Messages. It also parses normalised date text
 * back to milliseconds.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.axes.AbstractUnitConverter;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Converts a milliseconds count into a number of days since an offset.
 */
public class DaysUnitConverter extends AbstractUnitConverter {

    /**
     * Subtracted by convert; it stays 0 until setOffset is called.
     */
    private double normalisationOffset;
    private final DateFormat normalisedFormat = new SimpleDateFormat(Messages.getString("DateUnitConverter.normalised.date.format"));
	private static final MessageFormat normalisedTimeFormat = new MessageFormat(Messages.getString("DateUnitConverter.normalised.timestamp.format"));
	private static final long extraNormalisationOffset = 60l * 60l * 1000l;	// one hour added to parsed timestamps

	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(VGCAxes.MILLISECONDS, VGCAxes.DAYS, VGCAxes.DAYS,false);
	
	public double convert(double number) {
		return number - normalisationOffset;
	}

	public String formatUnconverted(double number) {
		long milliseconds = Math.round(number);
		// Integer division drops leftover milliseconds rather than rounding them.
		long seconds = milliseconds / 1000;
		// Adding a day makes the day count start at 1. For example, 0 ms is day 1, and 90061000 ms
		// gives 90061 + 86400 = 176461 seconds, which is day 2 at 01:01:01.
		seconds += 24 * 60 * 60; // +1 day
		long days = seconds / (24 * 60 * 60);
		long hours = (seconds % (24 * 60 * 60)) / (60 * 60);
		long minutes = (seconds % (60 * 60)) / (60);
		long secs = seconds % 60;
		NumberFormat nformat = new DecimalFormat();
		nformat.setMinimumIntegerDigits(2);
		// The pattern arguments are hours, minutes and seconds, each padded to two digits, then
		// the day number as plain text.
		return normalisedTimeFormat.format(new Object[] { nformat.format(hours), nformat.format(minutes), nformat.format(secs), days + "" });
	}
	
	public String formatUnconverted(double number, int fractionalDigits) {
		return formatUnconverted(number);
	}

	public double parseUnconverted(String date) {
		try {
			// Returns 0 when the text does not match the normalised format.
			double answer = normalisedFormat.parse(date).getTime() + extraNormalisationOffset;
			return answer;
		} catch (ParseException e) {
		}
		return 0;
	}
	
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	/**
	 * Stores the offset that convert subtracts, so call it before converting.
	 */
	public void setOffset(double offset) {
		this.normalisationOffset = offset;
	}
	
	protected String getFormatWithUnitsPattern() {
		return "{0}"; // don't append the units
	}

}
