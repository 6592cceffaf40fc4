/*
 * Base for axes whose values are integer codes shown as names. Conversion is the identity in both
 * directions, and subclasses supply only the name mapping and the definition.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter;

public abstract class EnumerationUnitConverter extends AbstractUnitConverter
{
	protected EnumerationUnitConverter()
	{
		super();
	}

	@Override
	public double convert(double number, int position) {
		return number;
	}

	@Override
	public void setOffset(double offset) {
		// Not needed
	}

	@Override
	public double getOffset() {
		return -1.0;
	}

	@Override
	public double reverseConvert(double number, int position) {
		return number;
	}

	@Override
	public String unconvertedFormat(double number, int decPt) {
		// The decimal count is ignored because codes are formatted as names.
		return unconvertedFormat(number);
	}
	
	@Override
	public boolean shouldFormatWithUnits() {
		return false;
	}
}
