package com.ibm.java.diagnostics.visualizer.displayer.plot;

import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

/**
 * Knows how to convert from nonzoomed points on the Y axis from their
 * "real" values into positions in the image, and vice versa.
 */
public class YPositionConverter extends PositionConverter {
	

	protected int plotHeight, plotBottom;
	protected static final int MIN_TICKS = 10;
	protected static final double Y_PADDING_PROPORTION = 0.1;
	protected double yPadding;
	protected boolean padPlots;
	private boolean forceYAxisToStartAtZero = false;

	/**
	 * @param padPlots
	 * @param forceZero force the Y plot to start at zero
	 */
	public YPositionConverter(boolean padPlots, boolean forceZero) {
		this.padPlots = padPlots;
		this.forceYAxisToStartAtZero = forceZero;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.visualizer.displayer.plot.PositionConverter#convertToPosition(double)
	 */
	@Override
	public int convertToPosition(double num) {
		// Screen y grows downward, so larger values give smaller pixel positions. Example:
		// lowerLimit 0, delta 100, plotBottom 99, height 98. A value of 100 maps to 1.
		double offset = lowerLimit - num;
		double unrounded;
		// Unlike the X axis, only a delta of exactly zero is centred.
		if (delta > 0) { //don't want to divide by zero
			unrounded = plotBottom + (offset * (plotHeight / delta));
		} else {
			unrounded = plotBottom - (plotHeight / 2);
		}
		return (int) Math.round(unrounded);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.visualizer.displayer.plot.PositionConverter#convertToValue(int)
	 */
	@Override
	public double convertToValue(int position) {
		double offset = (position - plotBottom) / (plotHeight / delta);
		return lowerLimit - offset;
	}

	/**
	 * Update the delta value for this axis
	 */
	protected void calculateDeltas() {
		double topPadding = 0;
		
		delta = max - min;
		lowerLimit = min;
		// The top gets 10% of the range. When min is positive but below 10% of the range, the
		// bottom is padded down to zero. Example: min 5, max 105 gives delta 115 and lowerLimit 0.
		// If delta is 0, topPadding is 0 as well, so delta stays 0 and values are centred.
		if (padPlots) {
			double y = min;
			topPadding = delta * Y_PADDING_PROPORTION;
			if (y > 0 && delta != 0 && y / delta < Y_PADDING_PROPORTION) {
				yPadding = y;
			} else if (delta == 0) {
				yPadding = topPadding;
			}
		} else {
			yPadding = 0;
			topPadding = 0;
		}
		delta += (yPadding + topPadding);
		lowerLimit -= yPadding;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.visualizer.displayer.plot.PositionConverter#updateLimits(int, int)
	 */
	public void updateLimits(int plotBottom, int plotTop) {
		this.plotBottom = plotBottom;
		// plotTop is the smaller pixel value, and abs keeps the height positive.
		plotHeight = Math.abs(plotTop - plotBottom);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.visualizer.displayer.plot.PositionConverter#updateLabelsAndAxes(com.ibm.java.diagnostics.visualizer.properties.OutputProperties, com.ibm.java.diagnostics.visualizer.data.TupleData)
	 */
	public void updateLabelsAndAxes(OutputProperties properties, TupleData data) {
		if (data.isEmpty()) {
			return;
		}
		if (this.forceYAxisToStartAtZero) {
			// When forced, min is pinned at 0 whatever the data. Negative values then convert to
			// positions below plotBottom.
			min = 0.0;
		} else {
			double mindata = data.getMinY(properties.getYUnits(data));

			if (mindata < min) {
				min = mindata;
			}
		}
		double maxdata = data.getMaxY(properties.getYUnits(data));
		if (maxdata > max) {
			max = maxdata;
		}

		calculateDeltas();
	}

}
