/*
 * A linear conversion: the value times multiplier, or (value minus normalisationOffset) times
 * multiplier when built normalised. reverseConvert applies the inverse operations in reverse
 * order, so the two round-trip. For example, with multiplier 1/60000 and offset 0, 120000 converts
 * to 2 and 2 converts back to 120000.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.LinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;

public abstract class SimpleUnitConverter extends AbstractUnitConverter implements
		LinearUnitConverter {
	
	/**
	 * This starts at Double.MAX_VALUE, so a normalised converter needs setOffset called before
	 * convert gives usable numbers.
	 */
	protected double normalisationOffset = Double.MAX_VALUE;
	protected final boolean normalised;
	
	//Multiplier defaults to this for generic units
	protected double multiplier = 1.0;

	protected SimpleUnitConverter(boolean normalised) {
		super();
		this.normalised = normalised;
	}

	/**
	 * sequenceNumber is ignored, so the result depends only on the value.
	 */
	public double convert(double number, int sequenceNumber) {
		return convert(number);
	}

	public double convert(double number) {
		if (this.normalised) {
			return (number - normalisationOffset) * multiplier;
		} else {
			return number * multiplier;
		}
	}

	public double reverseConvert(double convertedNumber) {
		//Method of solving the equation is to simply use inverse operations
		if (this.normalised) {
			return (convertedNumber / multiplier) + normalisationOffset;
		} else {
			return convertedNumber / multiplier;
		}
	}

	public String unconvertedFormat(double number) {
		return NumberFormatter.prettyString(number);
	}

	public String unconvertedFormat(double number, int digits) {
		return NumberFormatter.prettyString(number, digits);
	}

	public void setOffset(double offset) {
		this.normalisationOffset = offset;
	}
}
