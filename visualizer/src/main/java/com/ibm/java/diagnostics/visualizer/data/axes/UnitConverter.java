/*
 * Converts, parses and formats values for one unit. It takes an offset through setOffset and is
 * described by a UnitConverterDefinition.
 */
package com.ibm.java.diagnostics.visualizer.data.axes;

public interface UnitConverter {

	public double convert(double value);
	
	public double parseUnconverted(String value);
	
	public String format(double value);
	
	public String formatWithUnits(double value);
	
	/**
	 * The Unconverted methods take the raw value as given.
	 */
	public String formatUnconverted(double rawValue);

	public String formatUnconvertedWithUnits(double rawValue);

	public String formatUnconverted(double value, int numberOfDecimals);

	public void setOffset(double offset);

	public UnitConverterDefinition getDefinition();
	
}
