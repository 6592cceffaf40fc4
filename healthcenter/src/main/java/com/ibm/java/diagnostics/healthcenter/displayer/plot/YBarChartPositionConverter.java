/*
 * Y converter for bar charts whose axis always starts at zero and tops out at the largest mean or
 * total Y seen, depending on isMean. When the values do not vary, points sit on the bottom edge
 * rather than mid-height.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MinimalDataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

public class YBarChartPositionConverter extends YPositionConverter
{

	private final boolean isMean;

	public YBarChartPositionConverter(boolean padPlots, boolean isMean)
	{
		// Passes false for forceZero because this class sets min to zero itself.
		super(padPlots, false);
		this.isMean = isMean;
		useMiddleWhenNoVariationInValue = false;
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
		// The minimum is reset to zero on every call, while the maximum only grows across calls.
		min = new MinimalDataPointImpl(0, 0, data.getXAxis(), data.getYAxis());
		DataPoint candidateMax;
		if (isMean)
		{
			candidateMax = new MinimalDataPointImpl(0, data.getMeanY(), data.getXAxis(), data.getYAxis());
		}
		else
		{
			candidateMax =  new MinimalDataPointImpl(0, data.getTotalY(), data.getXAxis(), data.getYAxis());
		}
		if ((candidateMax != null) && ((this.max == null) || (candidateMax.getY() > this.max.getY())))
		{
			this.max = candidateMax;
		}
		calculateDeltas();
	}
	
}
