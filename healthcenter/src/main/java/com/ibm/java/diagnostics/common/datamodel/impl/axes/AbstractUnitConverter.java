package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter;

/**
 * Base of the unit converters: plain numbers are read back as decimals and shown with their units.
 */
public abstract class AbstractUnitConverter implements UnitConverter {

	/**
	 * Trims before parsing, so surrounding spaces are accepted. Non-numeric text throws
	 * NumberFormatException, and null throws NullPointerException.
	 */
	public double parseUnconverted(String stringRepresentation) {
		return Double.parseDouble(stringRepresentation.trim());
	}

	public boolean shouldFormatWithUnits() {
		return true;
	}

	/**
	 * @return the number converted to this converter's units, formatted
	 */
	public String format(double number, int sequenceNumber) {
		// Converts first and then formats, so unconvertedFormat receives the converted value.
		return unconvertedFormat(convert(number, sequenceNumber));
	}

	public String format(double number, int sequenceNumber, int digits) {
		return unconvertedFormat(convert(number, sequenceNumber), digits);
	}
}
