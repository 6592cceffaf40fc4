/*
 * Converts clock-cycle values to elapsed milliseconds. By default they are measured from the
 * normalisation offset; when built with normalised false they are treated as a plain delta. The
 * constant of 1 passes the base class's millisecond result through unchanged.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;

public class ClockCyclesToMillisecondsConverter extends AbstractClockCyclesConverter {

	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(UnitLabels.CLOCKCYCLES, UnitLabels.ELAPSED_TIME, UnitLabels.MILLISECONDS);

	public ClockCyclesToMillisecondsConverter(TraceMetaData meta) {
		// Defaults to normalised, so values are measured from the offset given to setOffset.
		this(meta, true);
	}

	public ClockCyclesToMillisecondsConverter(TraceMetaData meta, boolean normalised) {
		super(meta, normalised);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter#getDefinition()
	 */
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	@Override
	protected double getConversionConstant() {
		return 1d;
	}

}
