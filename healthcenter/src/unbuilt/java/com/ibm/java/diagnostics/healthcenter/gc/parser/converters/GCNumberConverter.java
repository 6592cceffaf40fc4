/*
 * Gives the collection number for a point by reading it from another series. The axis is labelled
 * as GC number over a milliseconds-since-epoch base.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;

public class GCNumberConverter extends TwoDimensionalDataConverter
{
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(
																							GCAxes.MILLISECONDS_SINCE_EPOCH,
																							GCAxes.COLLECTION,
																							GCAxes.GC_NUMBER);

	public GCNumberConverter(TwoDimensionalDataBuilder convertToData) {
		super(convertToData);
	}

	@Override
	public String unconvertedFormat(double number)
	{
		// Rounds to the nearest whole number, so 15.5 prints as 16. The digits overload gives the
		// same text.
		return String.valueOf(Math.round(number));
	}
	
	@Override
	public String unconvertedFormat(double number, int digits) {
		return unconvertedFormat(number);
	}

	@Override
	public UnitConverterDefinition getDefinition()
	{
		return definition;
	}
	
	@Override
	protected double interpolateValue(int sequenceNumber, int previousID, int nextID) {
		return Math.floor(super.interpolateValue(sequenceNumber, previousID, nextID));
	}
	
	@Override
	public boolean shouldFormatWithUnits() {
		return false;
	}
}
