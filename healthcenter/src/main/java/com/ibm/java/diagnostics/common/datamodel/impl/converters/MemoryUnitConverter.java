package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;

/**
 * Converts a number of bytes into a larger unit by a fixed multiplier.
 */
public abstract class MemoryUnitConverter extends SimpleUnitConverter {

	protected static final String LABEL = UnitLabels.AMOUNT;

	private final UnitConverterDefinition definition;

	protected MemoryUnitConverter(UnitConverterDefinition definition, double multiplier) {
		super(false);
		this.definition = definition;
		// multiplier is inherited from SimpleUnitConverter and is set only after the super call.
		this.multiplier = multiplier;
	}

	public UnitConverterDefinition getDefinition() {
		return definition;
	}
}
