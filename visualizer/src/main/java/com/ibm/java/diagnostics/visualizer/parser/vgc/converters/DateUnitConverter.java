/*
 * Shows millisecond axis values as date-time text, using a SimpleDateFormat chosen once at
 * construction, and parses such text back to milliseconds since the epoch. Values are never
 * converted or offset.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.axes.AbstractUnitConverter;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Unit converter that translates milliseconds since the epoch to a date-time.
 */
public class DateUnitConverter extends AbstractUnitConverter {

	
	private DateFormat format;
	private UnitFormatPreferenceHelper helper = new UnitFormatPreferenceHelper();

	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(VGCAxes.MILLISECONDS, VGCAxes.TIMESTAMP, VGCAxes.DATE,true);
	
	public DateUnitConverter() {
		String dateFormatStr;
		// A custom format from preferences is used only when it is enabled and non-empty;
		// otherwise the Messages default applies. Later preference changes need a new instance.
		if (helper.isCustomDateFormatEnabled()) {
			dateFormatStr = helper.getDateFormat();
			if (dateFormatStr == null || dateFormatStr.equals("")) {
				dateFormatStr = Messages.getString("DateUnitConverter.date.format");
			}
		} else {
			dateFormatStr = Messages.getString("DateUnitConverter.date.format");
		}
		
		// SimpleDateFormat keeps mutable state and is not thread-safe, so keep each instance on
		// one thread.
		format = new SimpleDateFormat(dateFormatStr);
	}
	
	
	public double convert(double number) {
		return number;
	}

	public String formatUnconverted(double number) {
		// Rounds to whole milliseconds, so 1500.6 formats as the instant 1501 ms after the epoch.
		// The overload below ignores fractionalDigits.
		long milliseconds = Math.round(number);
		return format.format( new Date(milliseconds) );
	}
	
	public String formatUnconverted(double number, int fractionalDigits) {
		return formatUnconverted(number);
	}
	
	public double parseUnconverted(String date) {
		try {
			double answer = format.parse( date ).getTime();
			return answer;
		} catch (ParseException e) {
		}
		// Unparseable text yields 0, the same value as the epoch instant.
		return 0;
	}

	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	public void setOffset(double offset) {
	}

	protected String getFormatWithUnitsPattern() {
		return "{0}"; // don't append the units
	}
	

}
