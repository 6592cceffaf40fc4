/*
 * Converts clock-cycle timestamps to absolute milliseconds since the epoch. The constructor
 * selects the base class's absolute mode, which subtracts the start platform value, divides by the
 * high precision resolution and adds the start system time.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;

public class ClockCyclesToMillisecondsSinceEpochConverter extends AbstractClockCyclesConverter {

	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(UnitLabels.CLOCKCYCLES, UnitLabels.TIME, UnitLabels.MILLISECONDS_SINCE_EPOCH);

	public ClockCyclesToMillisecondsSinceEpochConverter(TraceMetaData meta) {
		super(meta, false, false);
	}

	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	@Override
	protected double getConversionConstant() {
		// With a constant of 1, the millisecond result is the final value.
		return 1d;
	}

}
