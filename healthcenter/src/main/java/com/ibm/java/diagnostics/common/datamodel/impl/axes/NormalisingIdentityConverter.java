package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.axes.LinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;

import java.text.MessageFormat;

/**
 *  This converter normalises the data by subtracting the normalisation offset.
 */
public class NormalisingIdentityConverter extends AbstractUnitConverter implements LinearUnitConverter {

	// Label for unit label configuration to indicate offset value of normalisation of data
	private static final String NORMALISING_IDENTITY_CONVERTER_WITH_OFFSET = Messages.getString("NormalisingIdentityConverter.identityconverter.with.offset"); //$NON-NLS-1$

	// Definition of this converter
	private UnitConverterDefinition definition;

	// Offset to rebase the series by
	private double normalisationOffset = Double.MAX_VALUE;

	/**
	 * Constructor
	 * @param label the label to use
	 * @param units the units to use
	 */
	public NormalisingIdentityConverter(String label, String units) {
		this(label, units, units);
	}

	/**
	 * Constructor
	 * @param label the label to use
	 * @param units the units to use
	 * @param normalisedUnits the units of the normalised values
	 */
	public NormalisingIdentityConverter(String label, String units, String normalisedUnits) {
		definition = new UnitConverterDefinitionImpl(units, label, normalisedUnits);
		// The offset starts at 0, overriding the field initialiser, so values pass through
		// unchanged until setOffset is called.
		normalisationOffset = 0;
	}

	/* (non-Javadoc)
	 * @see UnitConverter#setOffset(double)
	 */
	public void setOffset(double offset) {
		normalisationOffset = offset;
	}

	/* (non-Javadoc)
	 * @see UnitConverter#convert(double, int)
	 */
	public double convert(double number, int sequenceNumber) {
		// The sequence number plays no part in the result.
		return convert(number);
	}

	/* (non-Javadoc)
	 * @see LinearUnitConverter#convert(double)
	 */
	public double convert(double number) {
		// With an offset of 100, 250 becomes 150, and reverseConvert maps 150 back to 250.
		// DataAxisImpl pushes Double.MAX_VALUE before any data arrives, which pushes results
		// toward -1.8e308.
		return number - normalisationOffset;
	}

	/* (non-Javadoc)
	 * @see LinearUnitConverter#reverseConvert(double)
	 */
	public double reverseConvert(double number) {
		return number + normalisationOffset;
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
	 * Returns the description including the normalisation offset
	 */
	public String toString() {
		// The description embeds the current offset value.
		return MessageFormat.format(NORMALISING_IDENTITY_CONVERTER_WITH_OFFSET, new Object[] { Double.valueOf(normalisationOffset) });
	}

}
