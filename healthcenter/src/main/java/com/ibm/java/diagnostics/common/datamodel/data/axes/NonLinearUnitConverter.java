/*
 * UnitConverter that adds getOffset, so the offset given to setOffset can be read back.
 */
package com.ibm.java.diagnostics.common.datamodel.data.axes;

public interface NonLinearUnitConverter extends UnitConverter {

	public void setOffset(double offset);

	public double getOffset();

	public String unconvertedFormat(double number);

	public String unconvertedFormat(double number, int digits);

	public UnitConverterDefinition getDefinition();
}
