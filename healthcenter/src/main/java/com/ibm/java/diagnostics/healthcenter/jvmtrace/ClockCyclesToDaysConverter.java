/*
 * Converts clock-cycle values to days and formats them with DaysFormatter. With normalised true,
 * the base class subtracts the offset set through setOffset before dividing by the high precision
 * resolution. With false, the base class treats the value as a delta and only divides. The
 * millisecond result is then divided by the number of milliseconds in a day.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.DaysFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;

public class ClockCyclesToDaysConverter extends AbstractClockCyclesConverter {

	/**
	 * The product is 86,400,000, which fits in an int before it is widened to double. For example,
	 * 43,200,000 ms converts to 0.5 days.
	 */
	private static final double MILLISECONDS_PER_DAY = 1000 * 60 * 60 * 24;	
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(UnitLabels.CLOCKCYCLES, UnitLabels.TIMESTAMP, UnitLabels.DAYS);


	public ClockCyclesToDaysConverter(TraceMetaData meta) {
		// Defaults to normalised, so values are measured from the offset given to setOffset.
		this(meta, true);
	}

	public ClockCyclesToDaysConverter(TraceMetaData meta, boolean normalised) {
		super(meta, normalised);
	}

	@Override
	protected double getConversionConstant() {
		// convert divides the base class's millisecond result by this constant, and reverseConvert
		// multiplies by it before turning milliseconds back into cycles.
		return MILLISECONDS_PER_DAY;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#unconvertedFormat(double)
	 */
	@Override
	public String unconvertedFormat(double number) {
		return DaysFormatter.format(number);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#unconvertedFormat(double, int)
	 */
	@Override
	public String unconvertedFormat(double number, int fractionDigits) {
		return DaysFormatter.format(number);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#parseUnconverted(java.lang.String)
	 */
	@Override
	public double parseUnconverted(String days) {
		return DaysFormatter.parse(days);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#getDefinition()
	 */
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
