/*
 * Scales raw axis values by a multiplier and can shift them by an offset first, and formats
 * unconverted values with the shared number formatter. Subclasses inherit this arithmetic and set
 * the fields.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.impl.axes.AbstractUnitConverter;
import com.ibm.java.diagnostics.visualizer.impl.axes.NumberFormatter;

/**
 * Adds minor functionality to {@link AbstractUnitConverter}
 */
public abstract class SimpleUnitConverter extends AbstractUnitConverter {
	
	protected boolean normalised = true;
	
	protected double normalisationOffset;
	
	protected double multiplier = 1;

	/**
	 * Subtracts the offset only while normalised, then scales. For example, offset 1000,
	 * multiplier 0.001 and input 3000 give (3000 - 1000) * 0.001 = 2.0.
	 */
	public double convert(double number) {
		if (normalised)
			return (number - normalisationOffset) * multiplier;
		else
			return number * multiplier;
	}

	public String formatUnconverted(double number) {
		return NumberFormatter.prettyString(number);
	}

	
	public void setOffset(double offset) {
		this.normalisationOffset = offset;	
	}
	

}
