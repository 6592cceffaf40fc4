/*
 * Converts numbers between units and formats them as text. In AbstractUnitConverter, format
 * applies unconvertedFormat to the result of convert, so unconvertedFormat expects a value already
 * in the target unit.
 */
package com.ibm.java.diagnostics.common.datamodel.data.axes;

public interface UnitConverter {

	public UnitConverterDefinition getDefinition();

	public void setOffset(double offset);

	public double convert(double number, int sequenceNumber);

	public String unconvertedFormat(double number);

	public String unconvertedFormat(double number, int digits);

	public double parseUnconverted(String stringRepresentation);

	public boolean shouldFormatWithUnits();

	public String format(double number, int sequenceNumber);

	public String format(double number, int sequenceNumber, int digits);
}
