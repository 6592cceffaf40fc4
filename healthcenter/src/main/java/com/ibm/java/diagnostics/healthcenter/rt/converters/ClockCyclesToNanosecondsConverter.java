/*
 * Defines a clock-cycles-to-nanoseconds converter on AbstractClockCyclesConverter that supplies
 * only a conversion constant and a unit definition; the trace metadata and absolute flag go to the
 * base class unchanged.
 */
package com.ibm.java.diagnostics.healthcenter.rt.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.AbstractClockCyclesConverter;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;

public class ClockCyclesToNanosecondsConverter extends AbstractClockCyclesConverter
{

    private static final double CONV_CONSTANT = 0.0;
    /**
     * Built once when the class loads, from the clock-cycle, time and nanosecond labels, and
     * shared by every instance through getDefinition.
     */
    private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(RTLabels.UNIT_CLOCKCYCLES, RTLabels.UNIT_TIME, RTLabels.UNIT_NANOSECONDS);
    
    public ClockCyclesToNanosecondsConverter(TraceMetaData metaData)
    {
        // The one-argument form passes true for absolute.
        this(metaData, true);
    }
    
    public ClockCyclesToNanosecondsConverter(TraceMetaData metaData, boolean absolute)
    {
        super (metaData, absolute);
    }
    
    @Override
    protected double getConversionConstant() { return CONV_CONSTANT; }

    public UnitConverterDefinition getDefinition() {
        return definition;
    }

}
