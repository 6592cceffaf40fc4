/*
 * Converts epoch milliseconds to days and formats and parses those days through DaysFormatter.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;

public class DaysUnitConverter extends NormalisedTimeUnitConverter {
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(
            UnitLabels.MILLISECONDS_SINCE_EPOCH, UnitLabels.TIMESTAMP, UnitLabels.DAYS);
	   
	public DaysUnitConverter() {
		// One day is 86,400,000 ms, so 129,600,000 ms become 1.5 days.
		multiplier = 1 / DaysFormatter.MILLISECONDS_PER_DAY;
	}
	
	@Override
	public String unconvertedFormat(double number) {
		return DaysFormatter.format(number);
	}
	
    /**
     * The digit count is ignored; output always has minute resolution.
     */
    @Override
    public String unconvertedFormat(double number, int digits) {
		return DaysFormatter.format(number);
	}
	   
	@Override
	public double parseUnconverted(String days) {
		return DaysFormatter.parse(days);
	}

	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
