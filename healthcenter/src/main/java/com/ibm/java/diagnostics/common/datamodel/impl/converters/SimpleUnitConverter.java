package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.LinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;

/**
 * The SimpleUnitConverter class, from which classes that require conversions
 * extend.
 * 
 */
public abstract class SimpleUnitConverter extends AbstractUnitConverter implements LinearUnitConverter {
	/**
	 * Offset subtracted from numbers before conversion when the converter is
	 * normalised. Set from 'setOffset(double)'.
	 */
	protected double normalisationOffset = Double.MAX_VALUE;
	/**
	 * When true, values are shifted by normalisationOffset before scaling; when false the offset
	 * is ignored.
	 */
	protected final boolean normalised;

	protected double multiplier = 1;

	protected SimpleUnitConverter(boolean normalised) {
		this.normalised = normalised;
	}

	/**
	 * Convert the passed in number
	 * 
	 * @param number The number to be converted
	 * @param sequenceNumber The sequence number of the original number to be converted
	 * @return The converted number
	 */
	@Override
	public double convert(double number, int sequenceNumber) {
		return convert(number);
	}

	@Override
	public double convert(double number) {
		if (normalised) {
			// With offset 1000 and multiplier 0.001, 3000 converts to 2.0; if setOffset() was
			// never called, the offset is Double.MAX_VALUE.
			return (number - normalisationOffset) * multiplier;
		}
		return number * multiplier;
	}

	/**
	 * ReverseConvert the passed in number
	 * 
	 * @param number The number to be ReverseConverted
	 * @return The ReverseConverted number 
	 */
	@Override
	public double reverseConvert(double number) {
		if (normalised) {
			// Inverse of convert: 2.0 with multiplier 0.001 and offset 1000 gives 3000. A
			// multiplier of zero gives infinity or NaN.
			return (number / multiplier) + normalisationOffset;
		}
		return number / multiplier;
	}

	/**
	 * Format the name for the proposed tick label value and converted value
	 * @param number tick label value 
	 * @return tick label value text string
	 */
	@Override
	public String unconvertedFormat(double number) {
		return NumberFormatter.prettyString(number);
	}
	
	/**
	 * Format the name for the proposed tick label value and converted value
	 * @param number tick label value 
	 * @param digits  the number of digits to format with
	 * @return tick label value text string
	 */
	@Override
	public String unconvertedFormat(double number, int digits) {
		return NumberFormatter.prettyString(number, digits);
	}

	@Override
	public void setOffset(double offset) {
		this.normalisationOffset = offset;
	}

}
