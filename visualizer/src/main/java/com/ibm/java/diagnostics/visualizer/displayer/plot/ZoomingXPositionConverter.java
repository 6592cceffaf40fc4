package com.ibm.java.diagnostics.visualizer.displayer.plot;

import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.logging.Logger;

public class ZoomingXPositionConverter extends XPositionConverter {
	//TODO put back everything that can be in base class
	//refactor the zoom/nonzoom representations - get more polymorphism
	private static final Logger TRACE = LogFactory.getTrace(ZoomingXPositionConverter.class);
	private OutputProperties properties;
	
	/**
	 * @param properties the properties holding the zoom range
	 */
	public ZoomingXPositionConverter(OutputProperties properties) {
		this.properties = properties;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.displayer.plot.XPositionConverter#calculateDeltas()
	 */
	@Override
	protected void calculateDeltas() {
		// Zoom start and end are fractions of the full data range. Example: min 0, max 200, zoom
		// 0.25..0.75 gives lowerLimit 50 and delta 100 (plus DELTA_OFFSET).
		final double xZoomStart = properties.getXZoomStart();
		final double xZoomEnd = properties.getXZoomEnd();
		final double range = max - min;
		delta = range*(xZoomEnd - xZoomStart);
		lowerLimit = min + (range * xZoomStart);
		/*
		 * Adding a small amount to delta prevents issues 
		 * where we divide by zero.
		 */
		delta += DELTA_OFFSET;
	}
	
	/**
	 * Converts a pixel to a fraction of the full x range. Example: plotLeft 1, width 98, position
	 * 50 within zoom 0.25..0.75 gives 0.5.
	 */
	public double getAsZoomFraction(int position) {
		final double xZoomStart = properties.getXZoomStart();
		final double xZoomEnd = properties.getXZoomEnd();
		
		final double currentZoomWidth = xZoomEnd - xZoomStart;
		// The cast to double avoids integer division, which would give 0 for every position inside
		// the plot.
		double newXZoomFraction = (double)(position - plotLeft) / plotWidth;
		newXZoomFraction = xZoomStart + (newXZoomFraction * currentZoomWidth);
		return newXZoomFraction;
	}

}
