/*
 * Turns raw clock-cycle trace timestamps into absolute wall-clock milliseconds and shows them as
 * dates. The constructor puts the base class in its absolute mode, so convert subtracts the
 * trace's start platform value, divides by the high precision resolution and adds the start system
 * time. A conversion constant of 1 leaves that result in milliseconds. One SimpleDateFormat built
 * from DateUnitConverter.formatString then turns those milliseconds into text and back.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.DateUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClockCyclesToDateConverter extends AbstractClockCyclesConverter {

	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(UnitLabels.CLOCKCYCLES, UnitLabels.TIMESTAMP, UnitLabels.DATE);
	/**
	 * Each instance owns its own format, and the same pattern serves both formatting and parsing,
	 * so a formatted date parses back to the same millisecond value.
	 */
	private final DateFormat format = new SimpleDateFormat(DateUnitConverter.formatString);

	public ClockCyclesToDateConverter(TraceMetaData meta) {
		super(meta, false, false);
	}
	
	@Override
	protected double getConversionConstant() {
		return 1d;		//no division required, as conversion is made directly to milliseconds
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#unconvertedFormat(double)
	 */
	@Override
	public String unconvertedFormat(double number) {
		// Date takes a whole long, so the value is rounded to the nearest millisecond: 1500.4
		// becomes 1500 and 1500.5 becomes 1501.
		long milliseconds = Math.round(number);
		
		return format.format(new Date(milliseconds));
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#unconvertedFormat(double, int)
	 */
	@Override
	public String unconvertedFormat(double number, int fractionDigits) {
		// fractionDigits is ignored, because the date pattern alone decides the output.
		return unconvertedFormat(number);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#parseUnconverted(java.lang.String)
	 */
	@Override
	public double parseUnconverted(String string) {
		try {
			double answer = format.parse(string).getTime();
			return answer;
		} catch (ParseException e) {
			//unparseable input maps to zero rather than breaking anything
			return 0;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#getDefinition()
	 */
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	@Override
	public boolean shouldFormatWithUnits() {
		return false;
	}

}
