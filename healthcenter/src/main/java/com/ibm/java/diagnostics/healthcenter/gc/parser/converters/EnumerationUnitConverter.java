package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter;

/**
 * A UnitConverter that cannot convert but maybe can map in some way like converting from strings to numbers or vice
 * versa.
 */
public abstract class EnumerationUnitConverter extends AbstractUnitConverter {

	protected EnumerationUnitConverter() {
	}

	/*
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter#convert(double, int)
	 */
	@Override
	public double convert(double number, int sequenceNumber) {
		// Identity conversion: these converters relabel values and never rescale them.
		return number;
	}

	/*
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter#setOffset(double)
	 */
	@Override
	public void setOffset(double offset) {
	}
	
	/**
	 * Returns -1 because setOffset stores nothing.
	 */
	public double getOffset() {
		return -1;
	}

	public double reverseConvert(double number, int sequenceNumber) {
		return number;
	}

	/*
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter#unconvertedFormat(double, int)
	 */
	@Override
	public String unconvertedFormat(double number, int digits) {
		// The digit count is ignored because the output is a name, not a number.
		return unconvertedFormat(number);
	}

	/*
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter#shouldFormatWithUnits()
	 */
	@Override
	public boolean shouldFormatWithUnits() {
		return false;
	}
}
