package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.Base60Formatter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;

/**
 * By default counts elapsed hours from the normalisation offset, shown as colon-separated base 60.
 */
public class ClockCyclesToHoursConverter extends AbstractClockCyclesConverter {

	/**
	 * 3,600,000 milliseconds per hour.
	 */
	private static final double MILLISECONDS_PER_HOUR = 1000 * 60 * 60;
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(UnitLabels.CLOCKCYCLES, UnitLabels.ELAPSED_TIME, UnitLabels.HOURS);

	public ClockCyclesToHoursConverter(TraceMetaData meta) {
		this(meta, true);
	}

	public ClockCyclesToHoursConverter(TraceMetaData meta, boolean normalised) {
		super(meta, normalised);
	}

	@Override
	protected double getConversionConstant() {
		return MILLISECONDS_PER_HOUR;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#getDefinition()
	 */
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	/**
	 * Formats a number of decimal hours as a colon separated base 60 string.
	 * @param decimalHours a number of decimal hours
	 * @return a formatted String
	 */
	@Override
	public String unconvertedFormat(double decimalHours) {
		// True selects the hour form of the base 60 layout, where Minutes passes false; for
		// example 1.5 hours is shown as 1:30 in hours and minutes.
		return Base60Formatter.format(decimalHours, true);
	}

	/**
	 * Formats a number of decimal hours as a colon separated base 60 string.
	 * @param decimalHours a number of decimal hours
	 * @return a formatted String
	 */
	@Override
	public String unconvertedFormat(double decimalHours, int fractionDigits) {
		return Base60Formatter.format(decimalHours, true);
	}

	/**
	 * Reverses the base 60 formatting.
	 * @param number formatted string containing colon separated values
	 * @return the decimal value represented by the string
	 */
	@Override
	public double parseUnconverted(String number) {
		// Must accept whatever unconvertedFormat writes, so that axis values typed back in
		// round-trip.
		return Base60Formatter.parse(number);
	}

}
