/*
 * Converts clock-cycle values to elapsed seconds by dividing the base class's millisecond result
 * by 1000. By default the value is measured from the normalisation offset; when built with
 * normalised false it is treated as a plain delta.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;

public class ClockCyclesToSecondsConverter extends AbstractClockCyclesConverter {

	/**the number of milliseconds in a second. */
	private static final double MILLISECONDS_PER_SECOND = 1000 ;	
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(UnitLabels.CLOCKCYCLES, UnitLabels.ELAPSED_TIME, UnitLabels.SECONDS);


	public ClockCyclesToSecondsConverter(TraceMetaData meta) {
		this(meta, true);
	}

	public ClockCyclesToSecondsConverter(TraceMetaData meta, boolean normalised) {
		super(meta, normalised);
	}

	@Override
	protected double getConversionConstant() {
		// For example, 2500 ms converts to 2.5 seconds, and reverseConvert multiplies 2.5 back by
		// 1000 before turning the milliseconds into cycles.
		return MILLISECONDS_PER_SECOND;
	}
	
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
