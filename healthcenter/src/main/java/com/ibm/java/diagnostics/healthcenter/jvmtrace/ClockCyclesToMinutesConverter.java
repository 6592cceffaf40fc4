package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.Base60Formatter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;

/**
 * By default counts elapsed minutes from the normalisation offset, shown in base 60.
 */
public class ClockCyclesToMinutesConverter extends AbstractClockCyclesConverter {

	/**the number of milliseconds in a minute. */
	private static final double MILLISECONDS_PER_MINUTE = 1000 * 60;	
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(UnitLabels.CLOCKCYCLES, UnitLabels.ELAPSED_TIME, UnitLabels.MINUTES);


	public ClockCyclesToMinutesConverter(TraceMetaData meta) {
		this(meta, true);
	}

	public ClockCyclesToMinutesConverter(TraceMetaData meta, boolean normalised) {
		super(meta, normalised);
	}
	
	@Override
	protected double getConversionConstant() {
		return MILLISECONDS_PER_MINUTE;
	}
	
	/**
	 * Formats a number of decimal minutes as a colon separated base 60 string.
	 * @param decimalMinutes a number of decimal minutes
	 * @return a formatted String
	 */
	@Override
	public String unconvertedFormat(double decimalMinutes) {
		// False selects the minute form of the base 60 layout, unlike the hour converter.
		return Base60Formatter.format(decimalMinutes, false);
	}

	/**
	 * Formats a number of decimal minutes as a colon separated base 60 string.
	 * @param decimalMinutes a number of decimal minutes
	 * @return a formatted String
	 */
	@Override
	public String unconvertedFormat(double decimalMinutes, int fractionDigits) {
		return Base60Formatter.format(decimalMinutes, false);
	}

	/**
	 * @param number formatted string containing colon separated values
	 * @return the decimal value represented by the string
	 */
	@Override
	public double parseUnconverted(String number) {
		return Base60Formatter.parse(number);
	}

	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
