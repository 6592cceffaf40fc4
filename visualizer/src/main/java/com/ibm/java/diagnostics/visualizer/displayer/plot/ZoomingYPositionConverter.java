package com.ibm.java.diagnostics.visualizer.displayer.plot;

import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

public class ZoomingYPositionConverter extends YPositionConverter {
	private OutputProperties properties;
	private double topPadding = 0;

	public ZoomingYPositionConverter(boolean padPlots, boolean forceZero, OutputProperties properties) {
		super(padPlots, forceZero);
		this.properties = properties;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.displayer.plot.YPositionConverter#calculateDeltas()
	 */
	@Override
	protected void calculateDeltas() {
		// Padding is added to the unzoomed range first, then the zoom fractions are taken of the
		// padded span. Example: min 0, max 100 gives delta 110, and zoom 0.5..1 gives lowerLimit
		// 55 and delta 55. lowerLimit counts from min, not from min minus yPadding.
		final double yZoomStart = properties.getYZoomStart();
		final double yZoomEnd = properties.getYZoomEnd();
		
		final double range = max - min;
		delta = range;
		//the padding is added as a proportion of the unzoomed delta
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
		lowerLimit = min + (delta * yZoomStart);
		delta *= (yZoomEnd - yZoomStart);
	}
	
	/**
	 * @param position
	 * @return what fraction, between zoomed axis start and end does this position represent?
	 */
	public double getAsZoomFraction(int position) {
		final double yZoomStart = properties.getYZoomStart();
		final double yZoomEnd = properties.getYZoomEnd();
		
		//the zoom region
		final double currentZoomWidth = yZoomEnd - yZoomStart;
		//first find out what proportion of the plot we have 
		//plotBottom is actually the lowest point in the image, so have top = bottom - height
		position=position-(plotBottom-plotHeight);
		// Then subtract from height so our origin is at the bottom left rather than top left
		position = plotHeight-position;
		double newYZoomFraction = (double)(position) / plotHeight;
		//then translate this as a fraction of the zoomed range
		newYZoomFraction = yZoomStart + ((newYZoomFraction * currentZoomWidth));
		return newYZoomFraction;
	}
}
