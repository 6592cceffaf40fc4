package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.java.diagnostics.common.datamodel.data.axes.LinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;

import java.math.BigInteger;
import java.text.NumberFormat;

/**
 * An abstract unit converter which can be used to translate clock cycles into other forms.
 * Subclasses must define getConversionConstant and getDefinition.
 */
public abstract class AbstractClockCyclesConverter
		extends AbstractUnitConverter
		implements LinearUnitConverter {

	/**
	 * Shared by the fractional-digit formatter and changed on every call there, so one instance
	 * must not be formatted from two threads at once.
	 */
	private NumberFormat numberFormat = NumberFormat.getInstance();

	private static final int UNSET = -1;

	private TraceMetaData meta;

	private boolean normalised;
	private boolean isDelta;

	/**
	 * Stays UNSET until setOffset runs, so a normalised conversion made before then subtracts -1
	 * rather than a real start.
	 */
	private double normalisationOffset = UNSET;

	private double overallStartPlatform;

	private BigInteger startSystem;
	private double startSystemValue;
	
	private BigInteger highPrecisionResolution;
	private double highPrecisionResolutionValue;

	public AbstractClockCyclesConverter(TraceMetaData meta, boolean normalised) {
		// A non-normalised converter defaults to delta mode, so its values are taken as durations
		// with no start offset removed and no start time added.
		this(meta, normalised, !normalised);
	}

	public AbstractClockCyclesConverter(TraceMetaData meta, boolean normalised, boolean isDelta) {
		this.meta = meta;
		this.normalised = normalised;
		this.isDelta = isDelta;
	}

	/**
	 * @return a multiplicative constant to be used with high precision double precision calculations
	 */
	protected abstract double getConversionConstant();

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#convert(double, int)
	 */
	@Override
	public double convert(double number, int sequenceNumber) {
		return convert(number);
	}

	/**
	 * Converts a clock cycle value into milliseconds.
	 */
	protected final double convertToMilliseconds(double number) {
		// Clock cycles per millisecond, so dividing cycles by this gives milliseconds.
		double ratioCCtoTime = getHighPrecisionResolution(); //CC per ms (fractional)
		double numerator = number;
		// Deltas are durations, so no start point is subtracted; normalised values count from the
		// offset; absolute values count from the platform start.
		if (isDelta) {
			//leave those alone
		} else if (normalised) {
			numerator = number - normalisationOffset;
		} else {
			numerator = number - overallStartPlatform;
		}
		double converted = numerator / ratioCCtoTime;	//ms
		// Only absolute values get the system start time added, giving wall-clock milliseconds;
		// for example 5000 cycles past the start at 1000 cycles per ms, with a start of 2000 ms,
		// gives 2005.
		if (!normalised && !isDelta) {
			converted += getStartSystem();			//absolute time (ms)
		}
		return converted;
	}

	/**
	 * 
	 * @return the high precision resolution, cached until the trace context value changes
	 */
	private double getHighPrecisionResolution() {
		BigInteger newHighPrecisionResolution = meta.getTraceContext().getHighPrecisionResolution();
		// Compares references, not values, so a new but equal BigInteger still refreshes the
		// cache, which only costs a recompute.
		if (newHighPrecisionResolution!=highPrecisionResolution) {
			highPrecisionResolution = newHighPrecisionResolution;
			highPrecisionResolutionValue = highPrecisionResolution.doubleValue();
		}
		return highPrecisionResolutionValue;
	}

	/**
	 * @return the system start time in ms, cached in a double
	 * until the trace context value changes.
	 * 
 	 */
	private double getStartSystem() {
		BigInteger newStartSystem = meta.getTraceContext().getStartSystem();
		// Reference comparison as in getHighPrecisionResolution; the double is recomputed only
		// when the context hands back a different object.
		if (newStartSystem!=startSystem) {
			startSystem = newStartSystem;
			startSystemValue = startSystem.doubleValue();
		}
		return startSystemValue;
	}

	/**
	 * Converts a value in milliseconds back into clock cycles.
	 */
	protected final double convertFromMilliseconds(double number) {
		double ratioCCtoTime = getHighPrecisionResolution(); //CC per time (fractional)
		double converted = number;
		// Undoes convertToMilliseconds step by step in reverse order, so that
		// reverseConvert(convert(x)) returns x.
		if (!normalised && !isDelta) {
			converted -= getStartSystem();				//convert from absolute ms
		}
		converted *= ratioCCtoTime;
		if (isDelta) {
			//don't convert from an offset
		} else if (normalised) {
			converted += normalisationOffset;
		} else {
			converted += overallStartPlatform;
		}
		return converted;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#unconvertedFormat(double)
	 */
	@Override
	public String unconvertedFormat(double number) {
		return NumberFormatter.prettyString(number);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#unconvertedFormat(double, int)
	 */
	@Override
	public String unconvertedFormat(double number, int fractionDigits) {
		numberFormat.setMinimumFractionDigits(fractionDigits);
		numberFormat.setMaximumFractionDigits(fractionDigits);
		numberFormat.setGroupingUsed(false);
		return numberFormat.format(number);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#setOffset(double)
	 */
	@Override
	public void setOffset(double offset) {
		// With no trace context the caller's offset is taken as is; otherwise it is checked
		// against the platform start.
		if (meta == null || meta!=null  && meta.getTraceContext()==null) {
			normalisationOffset = offset;
		} else {
			overallStartPlatform = meta.getTraceContext().getStartPlatform().doubleValue();
			// Only offsets strictly between half and one and a half times the platform start are
			// accepted; with a start of 1000, anything outside 500 to 1500 falls back to 1000.
			double minimumValue = overallStartPlatform / 2;
			double maximumValue = (overallStartPlatform * 3 / 2);
			//FIXME need to make this check out the values in the collection.
			if (offset > minimumValue && offset < maximumValue) {
				normalisationOffset = offset;
			} else {
				//a normalisation offset which is wildly different from the overall 
				//start platform should be taken with a pinch of salt
				normalisationOffset = overallStartPlatform;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#convert(double)
	 */
	@Override
	public double convert(double number) {
		// The conversion constant gives milliseconds per target unit, so a value in ms divided by
		// 60000 gives minutes.
		return convertToMilliseconds(number) / getConversionConstant();
	}

	@Override
	public double reverseConvert(double valueInTarget) {
		// Scales target units back up to milliseconds before the cycle arithmetic is undone.
		return convertFromMilliseconds(valueInTarget * getConversionConstant());
	}
}
