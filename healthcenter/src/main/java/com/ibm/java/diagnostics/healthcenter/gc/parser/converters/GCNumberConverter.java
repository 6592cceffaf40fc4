package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;

/**
 * Converts a {@link TwoDimensionalDataBuilder} from ms since epoch (x axis) and GC number (y axis) to ms since epoch
 * and collection. The raw X value is retained but the Y axis label, units, raw Y are all converted.
 */
public class GCNumberConverter extends TwoDimensionalDataConverter {

	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(GCAxes.MILLISECONDS_SINCE_EPOCH, GCAxes.COLLECTION, GCAxes.GC_NUMBER);

	/**
	 * @param convertToData the data used to look up and interpolate values
	 */
	public GCNumberConverter(TwoDimensionalDataBuilder convertToData) {
		super(convertToData);
	}

	@Override
	public String unconvertedFormat(double number) {
		// GC numbers are whole, so they are shown rounded with no decimal places.
		return String.valueOf(Math.round(number));
	}

	@Override
	public String unconvertedFormat(double number, int digits) {
		return unconvertedFormat(number);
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.healthcenter.gc.parser.converters.TwoDimensionalDataConverter#interpolateValue(int, int, int)
	 */
	@Override
	protected double interpolateValue(int sequenceNumber, int previousID, int nextID) {
		// Floors the result so a point between GCs 4 and 5 counts as GC 4 and never as a fraction.
		return Math.floor(super.interpolateValue(sequenceNumber, previousID, nextID));
	}

	/*
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter#shouldFormatWithUnits()
	 */
	@Override
	public boolean shouldFormatWithUnits() {
		return false;
	}
}
