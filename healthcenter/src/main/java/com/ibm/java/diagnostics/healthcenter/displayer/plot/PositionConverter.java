/*
 * Base for converters that map data values on one axis to pixel positions and back. min and max
 * hold the extreme data points seen, from which subclasses derive lowerLimit, the value at the
 * start of the axis, and delta, the span of values across the plot.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

public abstract class PositionConverter
{
	protected DataPoint min = null;
	protected DataPoint max = null;
	protected double lowerLimit;
	protected double delta;

	public DataPoint getMin()
	{
		return min;
	}

	public DataPoint getMax()
	{
		return max;
	}

	public abstract void updateLimits(int startValue, int endValue);
	public abstract void updateLabelsAndAxes(OutputProperties properties, TwoDimensionalData data);
	public abstract int convertToPosition(double y);
	public abstract double convertToValue(int position);
}
