/*
 * Maps X values linearly onto the horizontal span set by updateLimits, over a range that widens
 * with every updateLabelsAndAxes call.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class XPositionConverter extends PositionConverter
{
	private static final double DELTA_OFFSET = 0.0000001;
	private static final Logger TRACE = LogFactory.getTrace(XPositionConverter.class);
	private int plotLeft;
	private int plotWidth;

	@Override
	public int convertToPosition(double num)
	{
		double offset = num - lowerLimit;
		double unrounded;
		// calculateDeltas always adds DELTA_OFFSET, so equal min and max give a delta of exactly
		// DELTA_OFFSET and the point is centred; points converted before any range is set, while
		// delta is 0, are centred too. With plotLeft 21, width 358, lowerLimit 100 and delta about
		// 200, the value 200 maps to about 200.
		if (delta > DELTA_OFFSET)
		{
			unrounded = plotLeft + (offset * (plotWidth / delta)); 
		}
		else
		{	
			unrounded = plotLeft + (plotWidth / 2);
		}
		return (int) Math.round(unrounded);
	}

	@Override
	public double convertToValue(int position)
	{
		double offset = (position - plotLeft) / (plotWidth / delta);
		return offset + lowerLimit;
	}

	protected void calculateDeltas()
	{
		if ((max != null) && (min != null))
		{
			delta = max.getX() - min.getX();
			lowerLimit = min.getX();
		}
		else
		{
			delta = 0;
			lowerLimit = 0;
		}
		delta += DELTA_OFFSET;
	}

	@Override
	public void updateLimits(int plotLeft, int plotRight)
	{
		this.plotLeft = plotLeft;
		this.plotWidth = plotRight - plotLeft;
	}

	@Override
	public void updateLabelsAndAxes(OutputProperties properties, TwoDimensionalData data)
	{
		DataPoint minXdata = data.getMinX();
		// min only moves lower and max only higher, so calls with several data sets give their
		// joint range; null extremes leave the range unchanged.
		if ((minXdata != null) && ((min == null) || (minXdata.getX() < min.getX())))
		{
			if (TRACE.isLoggable(Level.FINER))
			{
				TRACE.finer("Getting min x from data,");
			}
			min = minXdata;
		}
		DataPoint maxXdata = data.getMaxX();
		if ((maxXdata != null) && ((max == null) || (maxXdata.getX() > max.getX())))
		{
			max = maxXdata;
		}
		calculateDeltas();
	}

}
