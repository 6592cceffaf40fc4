package com.ibm.java.diagnostics.visualizer.displayer.plot;

import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Knows how to convert from points on the X axis from their
 * "real" values into positions in the image, and vice versa.
 */
public class XPositionConverter extends PositionConverter {
	
	/**
	 * Small bit of padding to add to the delta in x value, so that we never divide by zero.
	 */
	protected static final double DELTA_OFFSET = 1E-7;
	private static final Logger TRACE = LogFactory
			.getTrace(XPositionConverter.class);

	
	protected int plotLeft;
	protected int plotWidth;

	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.displayer.plot.PositionConverter#convertToPosition(double)
	 */
	@Override
	public int convertToPosition(double num) {
		double offset = num - lowerLimit;
		double unrounded;
		// When max == min, calculateDeltas leaves delta at exactly DELTA_OFFSET. That fails the
		// strict test, so every value is drawn at the horizontal centre.
		if (delta > DELTA_OFFSET) { //don't want to divide by zero or a very small number
			// Example: lowerLimit 0, delta 100, plotLeft 1, width 98. A value of 50 becomes
			// 50*0.98 + 1 = 50.
			unrounded = offset*(plotWidth/delta) + plotLeft;
		} else {
			unrounded = plotLeft + (plotWidth/2);
		}
		return (int) Math.round(unrounded);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.displayer.plot.PositionConverter#convertToValue(int)
	 */
	@Override
	public double convertToValue(int position) {
		// This is the inverse of the scaled branch only. It has no centred fallback.
		double offset = (position - plotLeft) / (plotWidth/delta);
		return offset + lowerLimit;
	}
	

	/**
	 * Update the delta value
	 */
	protected void calculateDeltas() {
		delta = max - min;
		lowerLimit = min;
		/*
		 * Adding a small amount to delta prevents issues 
		 * where we divide by zero.
		 */
		delta += DELTA_OFFSET;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.visualizer.displayer.plot.PositionConverter#updateLimits(int, int)
	 */
	public void updateLimits(int plotLeft, int plotRight) {
		this.plotLeft = plotLeft;
		plotWidth = plotRight - plotLeft;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.displayer.plot.PositionConverter#updateLabelsAndAxes(com.ibm.java.diagnostics.visualizer.properties.OutputProperties, com.ibm.java.diagnostics.visualizer.data.TupleData)
	 */
	public void updateLabelsAndAxes(OutputProperties properties, TupleData data) {
		// Empty data leaves min, max and delta as they were.
		if (data.isEmpty()) {
			return;
		}
		// The limits only widen, never shrink, so earlier data sets keep their range when later
		// ones are added.
		double minXdata = data.getMinX(properties.getXUnits(data));
		if (minXdata < min) {
			if (TRACE.isLoggable(Level.FINER)) {
				TRACE.finer("Getting min x from data,");
			}
			min = minXdata;
		}
		double maxXdata= data.getMaxX(properties.getXUnits(data));
		if (maxXdata> max) {
			max= maxXdata;
		}
		calculateDeltas();	
	}


}
