package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.axes.LinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;

/**
 *  This converter always returns the same value as the value you give it!
 */
public class IdentityConverter extends AbstractUnitConverter implements LinearUnitConverter {

	/**
	 * Notification of normalisation unsupported, returned by toString.
	 */
	private static final String NORMALISATION_UNSUPPORTED_STRING = Messages.getString("IdentityConverter.description.with.normalisation.unsupported"); //$NON-NLS-1$

	/**
	 * Definition of this converter
	 */
	private UnitConverterDefinition definition;

	/**
	 * Constructor
	 * @param label the label to use
	 * @param units the units to use
	 */
	public IdentityConverter(String label, String units) {
		// Both unit arguments are the same name, so the converted unit equals the base unit.
		definition = new UnitConverterDefinitionImpl(units, label, units);
	}

	/**
	 * Normalisation is not supported, so the offset is ignored.
	 * @see UnitConverter#setOffset(double)
	 */
	public void setOffset(double offset) {
	}

	/* (non-Javadoc)
	 * @see UnitConverter#convert(double, int)
	 */
	public double convert(double number, int sequenceNumber) {
		// The sequence number is ignored and the value is returned unchanged.
		return convert(number);
	}

	/* (non-Javadoc)
	 * @see LinearUnitConverter#convert(double)
	 */
	public double convert(double number) {
		return number;
	}

	/* (non-Javadoc)
	 * @see LinearUnitConverter#reverseConvert(double)
	 */
	public double reverseConvert(double number) {
		return number;
	}

	/* (non-Javadoc)
	 * @see UnitConverter#unconvertedFormat(double)
	 */
	public String unconvertedFormat(double number) {
		return NumberFormatter.prettyString(number);
	}

	/* (non-Javadoc)
	 * @see UnitConverter#unconvertedFormat(double, int)
	 */
	public String unconvertedFormat(double number, int digits) {
		return NumberFormatter.prettyString(number, digits);
	}

	/* (non-Javadoc)
	 * @see UnitConverter#getDefinition()
	 */
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	/*
	 * Returns the normalisation unsupported notification
	 */
	public String toString() {
		// Returns a fixed message rather than a unit description.
		return NORMALISATION_UNSUPPORTED_STRING;
	}
}
