/*
 * Maps a Y axis value from one two-dimensional data series onto another. The inherited convert
 * returns the raw Y of convertToData at the given sequence number, or a value interpolated from
 * neighbouring points when that point is absent. The definition gives bytes as base units, the
 * number-flipped label or a caller-supplied one, and objects as units. Both unconverted formats
 * render numbers through NumberFormatter.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;

/**
 * Units Number Flipped -> Number
 */
public class AmountFlippedConverter extends TwoDimensionalDataConverter {

	private static final UnitConverterDefinition default_definition = new UnitConverterDefinitionImpl(GCAxes.BYTES, GCAxes.NUMBER_FLIPPED, GCAxes.OBJECTS);
	private final UnitConverterDefinition definition;

	/**
	 * @param convertToData
	 */
	public AmountFlippedConverter(TwoDimensionalDataBuilder convertToData) {
		super(convertToData);
		this.definition = default_definition;
	}

	/**
	 * @param label
	 *            the label to use in place of {@link GCAxes#NUMBER_FLIPPED}
	 */
	public AmountFlippedConverter(String label, TwoDimensionalDataBuilder convertToData) {
		super(convertToData);
		// Only the label differs from the shared default; the base units stay bytes and the units
		// stay objects.
		this.definition = new UnitConverterDefinitionImpl(GCAxes.BYTES, label, GCAxes.OBJECTS);
	}

	@Override
	public String unconvertedFormat(double number) {
		return NumberFormatter.prettyString(number);
	}

	@Override
	public String unconvertedFormat(double number, int digits) {
		return NumberFormatter.prettyString(number, digits);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter#getDefinition()
	 */
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
