/*
 * Converts milliseconds to fractional hours and shows them as h:mm:ss via Base60Formatter; parsing
 * comes from Base60UnitConverter.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;

/**
 * This dynamically outputs (maybe fractional) hours in hours:minutes:seconds
 *
 */
public class HoursUnitConverter extends Base60UnitConverter {
    /**
     * One hour is 3,600,000 ms, so 5,400,000 ms become 1.5 hours and print as 1:30:00.
     */
    private static final double HOURS_PER_MILLISECOND = 1.0 / (60 * 60 * 1000);

    private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(
            baseUnits, label, UnitLabels.HOURS);

    public HoursUnitConverter() {
        multiplier = HOURS_PER_MILLISECOND;
    }

    @Override
    public String unconvertedFormat(double decimalHours) {
        return Base60Formatter.format(decimalHours, true);
    }

    /**
     * The digit count is ignored; seconds are always rounded to whole values.
     */
    @Override
    public String unconvertedFormat(double decimalHours, int digits) {
        return Base60Formatter.format(decimalHours, true);
    }

    @Override
    public UnitConverterDefinition getDefinition() {
        return definition;
    }

}
