package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Shows absolute milliseconds as a time of day; the day itself is remembered so that parsing can
 * restore it.
 */
public class ClockCyclesToTimeConverter extends AbstractClockCyclesConverter {

	//milliseconds in a day
	private static final long MS_PER_DAY = 1000 * 60 * 60 * 24;
	/**
	 * The format uses the default time zone, and mostRecentDate rounds down to a day boundary
	 * in that same zone.
	 */
	private final DateFormat hhmmssFormat = new SimpleDateFormat("HH:mm:ss");
	//initialise to the EPOCH.
	private long mostRecentDate = 0;
		
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(UnitLabels.CLOCKCYCLES, UnitLabels.CLOCK_TIME, UnitLabels.TIME);
	private static final Logger TRACE = LogFactory.getTrace(ClockCyclesToTimeConverter.class);
	
	public ClockCyclesToTimeConverter(TraceMetaData meta) {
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
		// This must run before any parse, since parseUnconverted adds the day last seen here.
		refreshMostRecentDate(number);
		long milliseconds = Math.round(number);
		
		return hhmmssFormat.format(new Date(milliseconds));
	}

	private void refreshMostRecentDate(double number) {
		// Rounds down to the start of the day in the format's time zone, offset so that adding a
		// parsed time of day restores the instant; floor keeps times before the epoch on the
		// correct earlier day.
		TimeZone zone = hhmmssFormat.getTimeZone();
		long milliseconds = (long)Math.floor(number);
		long localMilliseconds = milliseconds + zone.getOffset(milliseconds);
		long localDayStart = (long)Math.floor(localMilliseconds / (double)MS_PER_DAY) * MS_PER_DAY;
		mostRecentDate = localDayStart - zone.getOffset(milliseconds) + zone.getOffset(0L);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#unconvertedFormat(double, int)
	 */
	@Override
	public String unconvertedFormat(double number, int fractionDigits) {
		return unconvertedFormat(number);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#parseUnconverted(java.lang.String)
	 */
	@Override
	public double parseUnconverted(String string) {
		try {
			// The parsed time of day has no date part, so the remembered day is added back.
			double answer = hhmmssFormat.parse(string).getTime();
			answer += mostRecentDate;
			return answer;
		} catch (ParseException e) {
			//unparseable input maps to the start of the most recent day
			TRACE.warning(e.toString());
			// Unparseable input maps to midnight of the last formatted day rather than to zero.
			return mostRecentDate;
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
