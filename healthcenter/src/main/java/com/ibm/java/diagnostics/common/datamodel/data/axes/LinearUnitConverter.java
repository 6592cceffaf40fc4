/*
 * UnitConverter that adds a one-argument convert and reverseConvert, which takes a value in the
 * target unit back the other way.
 */
package com.ibm.java.diagnostics.common.datamodel.data.axes;

public interface LinearUnitConverter extends UnitConverter {

	public double convert(double number, int sequenceNumber);

	public double convert(double number);

	public double reverseConvert(double valueInTarget);

	public String unconvertedFormat(double number);

	public String unconvertedFormat(double number, int fractionDigits);

	public void setOffset(double offset);

	public UnitConverterDefinition getDefinition();
}
