/*
 * Axis bound to its data that converts and formats data point values into a chosen display unit
 * through registered unit converters. It also parses user text back into values and can update
 * normalisation from source data.
 */
package com.ibm.java.diagnostics.visualizer.data.axes;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;

public interface DataAxis {

	public void addUnitConverter(UnitConverter unitConverter) throws GCAndMemoryVisualizerException;

	public String format(DataPoint dataPoint, String displayUnit);

	public String formatWithUnits(DataPoint dataPoint, String displayUnit);
	
	/**
	 * The Unconverted methods take a plain double rather than a DataPoint.
	 */
	public String formatUnconvertedWithUnits(double value, String displayUnit);

	public String formatUnconverted(double value, String displayUnit);

	public String formatUnconverted(double value, int numberOfDecimals, String displayUnit);
	
	public double parse(String value, String displayUnit);

	public double convert(DataPoint dataPoint, String displayUnit);

	/**
	 * Whether normalisation applies at all is reported by supportsNormalisation.
	 */
	public void updateNormalisation(SourceData sourceData);

	public String[] getPossibleUnits();

	public boolean isPossibleUnit(String unit);

	public Axis getAxis();

	public String getLabel();
	
	public UnitConverterDefinition getConverterDefinition(String unit);

	public boolean supportsNormalisation();

}
