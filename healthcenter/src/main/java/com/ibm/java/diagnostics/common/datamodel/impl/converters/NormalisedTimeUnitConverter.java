package com.ibm.java.diagnostics.common.datamodel.impl.converters;

/**
 * Converts a time in milliseconds since the epoch into the time elapsed since the start of the
 * data (the offset), in the unit of the subclass's multiplier.
 */
public abstract class NormalisedTimeUnitConverter extends SimpleUnitConverter {

	protected static final String baseUnits = UnitLabels.MILLISECONDS_SINCE_EPOCH;

	protected static final String label = UnitLabels.ELAPSED_TIME;

	protected NormalisedTimeUnitConverter() {
		// Passes true to SimpleUnitConverter, where memory converters pass false.
		super(true);
	}
}
