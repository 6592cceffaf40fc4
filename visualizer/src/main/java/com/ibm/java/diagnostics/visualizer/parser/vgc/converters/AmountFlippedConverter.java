/*
 * Map-based converter for object counts: base units are bytes, display units are objects, and
 * numbers are shown through NumberFormatter.prettyString.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

public class AmountFlippedConverter extends MapUnitConverter {
	private static final UnitConverterDefinition default_definition = new UnitConverterDefinitionImpl(VGCAxes.BYTES, VGCAxes.NUMBER_FLIPPED, VGCAxes.OBJECTS,false);
	private final UnitConverterDefinition definition;

	public AmountFlippedConverter() {
		definition = default_definition;
	}
	/**
	 * Builds its own definition with the caller's label in place of NUMBER_FLIPPED, while the
	 * no-argument form shares the static one.
	 */
	public AmountFlippedConverter(String label) {
		definition = new UnitConverterDefinitionImpl(VGCAxes.BYTES, label, VGCAxes.OBJECTS,false);
	}

	public String formatUnconverted(double number) {
		return NumberFormatter.prettyString(number);
	}

	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	/**
	 * Does nothing, so no offset is ever applied.
	 */
	public void setOffset(double offset) {
	}

}
