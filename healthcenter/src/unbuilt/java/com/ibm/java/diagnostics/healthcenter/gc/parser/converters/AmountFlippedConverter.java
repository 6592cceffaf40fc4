/*
 * Labels an axis whose values are read from another series through the inherited lookup and
 * interpolation. They are formatted by NumberFormatter as object counts over a bytes base.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;

public class AmountFlippedConverter extends TwoDimensionalDataConverter{
	
	/**
	 * Used by the one-argument constructor. The labelled constructor builds its own definition
	 * with the same base units and units.
	 */
	private final static UnitConverterDefinition default_definition =
			new UnitConverterDefinitionImpl(GCAxes.BYTES, GCAxes.NUMBER_FLIPPED, GCAxes.OBJECTS);
	private final UnitConverterDefinition definition;
	
	public AmountFlippedConverter(TwoDimensionalDataBuilder convertToData)
	{
		super(convertToData);
		definition = default_definition;
	}
	
	public AmountFlippedConverter(String label, TwoDimensionalDataBuilder convertToData)
	{
		super(convertToData);
		definition = new UnitConverterDefinitionImpl(GCAxes.BYTES, label, GCAxes.OBJECTS);
	}
	
	@Override
	public String unconvertedFormat(double number) {
		// Both overloads defer to NumberFormatter.prettyString, and the second passes a
		// caller-chosen number of digits.
		return NumberFormatter.prettyString(number);
	}
	
	@Override
	public String unconvertedFormat(double number, int digits) {
		return NumberFormatter.prettyString(number, digits);
	}

	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
