package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;

public class MinutesUnitConverter extends Base60UnitConverter {

	/**
	 * Converts milliseconds to minutes, e.g. 90000 ms times 1/60000 gives 1.5 minutes.
	 */
	private static final double MINUTES_PER_MILLISECOND = 1/60000.0;
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(baseUnits, label, UnitLabels.MINUTES);
	
	public MinutesUnitConverter() {
		super();
		// Replaces the generic 1.0 multiplier, so convert and reverseConvert work between
		// milliseconds and decimal minutes.
		multiplier = MINUTES_PER_MILLISECOND;
	}

	/**
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#unconvertedFormat(double)
	 */
	public String unconvertedFormat(double decimalMinutes) {
		//we are already in decimal minutes here so we don't need to convert
		return Base60Formatter.format(decimalMinutes, false);
	}

	/**
	 * The digits argument is ignored; output matches the single-argument overload.
	 */
	public String unconvertedFormat(double decimalMinutes, int digits) {
		//we are already in decimal minutes here so we don't need to convert
		return Base60Formatter.format(decimalMinutes, false);
	}

	public UnitConverterDefinition getDefinition() {
		return definition;
	}
	
}
