/*
 * Maps Y values onto the vertical span set by updateLimits, flipping direction because screen y
 * grows downward. updateLabelsAndAxes widens the range, and calculateDeltas may pad it before
 * conversion.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MinimalDataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

public class YPositionConverter extends PositionConverter
{
	protected int plotHeight;
	protected int plotBottom;

	protected static final int MIN_TICKS = 10;
	protected static final double Y_PADDING_PROPORTION = 0.1;
	protected double yPadding;
	protected boolean padPlots;
	protected boolean forceYAxisToStartAtZero;
	protected boolean useMiddleWhenNoVariationInValue = true;

	public YPositionConverter(boolean padPlots, boolean forceZero)
	{
		super();
		this.padPlots = padPlots;
		this.forceYAxisToStartAtZero = forceZero;
	}

	@Override
	public int convertToPosition(double num)
	{
		// Larger values give a more negative offset and so a smaller, higher screen y. With
		// plotBottom 279, height 258, lowerLimit 0 and delta 100, the value 50 maps to 279 - 129 =
		// 150.
		double offset = lowerLimit - num;
		double unrounded;
		if (delta > 0)
		{
			unrounded = plotBottom + (offset * (plotHeight / delta));
		}
		else
		{	
			// A flat range puts every point at mid-height, or on the bottom edge when this flag is
			// off.
			if (useMiddleWhenNoVariationInValue)
			{
				unrounded = plotBottom - (plotHeight / 2);
			}
			else
			{
				unrounded = plotBottom;
			}
		}
		return (int) Math.round(unrounded);
	}

	@Override
	public double convertToValue(int position)
	{
		double offset = (position - plotBottom) / (plotHeight / delta);
		return lowerLimit - offset;
	}

	protected void calculateDeltas()
	{
		double topPadding  = 0;		
		if ((max != null) && (min != null))
		{
			delta = max.getY() - min.getY();
			lowerLimit = min.getY();
		}
		else
		{
			delta = 0;
			lowerLimit = 0;
		}
		
		if ((min != null) && padPlots)
		{
			double y = min.getY();
			// a positive minimum close to zero is padded down to zero
			topPadding = delta * Y_PADDING_PROPORTION;
			if ((y > 0) && (delta!=0) && ((y / delta) < Y_PADDING_PROPORTION))
			{
				yPadding = y;
			}
			else if ((delta == 0) && (max!=null))
			{
				yPadding = topPadding; //top padding added later...
			}
		}
		else
		{
			yPadding = 0;
		}
		delta = delta + yPadding + topPadding;
		lowerLimit = lowerLimit - yPadding;
	}

	@Override
	public void updateLimits(int plotBottom, int plotTop)
	{
		this.plotBottom = plotBottom;
		this.plotHeight = Math.abs(plotTop - plotBottom);
	}

	@Override
	public void updateLabelsAndAxes(OutputProperties properties, TwoDimensionalData data)
	{
		DataPoint mindata = data.getMinY();
		// forceYAxisToStartAtZero pins the minimum at 0 on every call; otherwise min only falls
		// and max only rises across calls.
		if (forceYAxisToStartAtZero)
		{
			this.min = new MinimalDataPointImpl(0,0,data.getXAxis(),data.getYAxis());
		}
		else if ((mindata != null) && ((this.min == null) || (mindata.getY() < this.min.getY())))
		{
			this.min = mindata;
		}
		DataPoint maxdata = data.getMaxY();
		if ((maxdata != null) && ((this.max == null) || (maxdata.getY() > this.max.getY())))
		{
			this.max = maxdata;
		}
		calculateDeltas();
	}

	public void setUseMiddleWhenNoVariationInValue(boolean useMiddleWhenNoVariationInValue)
	{
		this.useMiddleWhenNoVariationInValue = useMiddleWhenNoVariationInValue;	
	}
}
