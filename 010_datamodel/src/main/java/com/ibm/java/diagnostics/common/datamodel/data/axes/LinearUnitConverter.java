package com.ibm.java.diagnostics.common.datamodel.data.axes;

public interface LinearUnitConverter extends UnitConverter {

	public double convert(double number, int sequenceNumber);

	public double convert(double number);

	public double reverseConvert(double number);

	public String unconvertedFormat(double number);

	public String unconvertedFormat(double number, int digits);

	public void setOffset(double offset);

	public double parseUnconverted(String date);

	public UnitConverterDefinition getDefinition();

	public boolean shouldFormatWithUnits();
}
