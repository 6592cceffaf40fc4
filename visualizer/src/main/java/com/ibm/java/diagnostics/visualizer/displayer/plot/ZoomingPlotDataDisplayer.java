/*
 * Draws plots that can be zoomed by supplying zooming X and Y converters, which compute their
 * lower limit and delta from the zoom start and end held in the output properties. It also maps a
 * screen point back to a fraction of the whole, unzoomed axis range, and exposes the plot edges
 * through the zoomable displayer interface.
 */
package com.ibm.java.diagnostics.visualizer.displayer.plot;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.axes.DataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.display.ZoomableDisplayer;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.properties.ZoomListener;

import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Point;

public class ZoomingPlotDataDisplayer extends SWTPlotDataDisplayer implements ZoomableDisplayer, ZoomListener {
	private static final Logger TRACE = LogFactory.getTrace(ZoomingPlotDataDisplayer.class);

	@Override
	protected void initialisePlot(DataSet dataSet, OutputProperties outputProperties) {
		super.initialisePlot(dataSet, outputProperties);
	}
	
	@Override
	protected XPositionConverter createXPositionConverter() {
		return new ZoomingXPositionConverter(outputProperties);
	}

	@Override
	protected YPositionConverter createYPositionConverter(boolean padPlots) {
		// The Y converter keeps the pad setting passed in, and reads the force-zero preference
		// each time a converter is created.
		return new ZoomingYPositionConverter(padPlots, linePlotPreferencesHelper.getForceYAxisToStartAtZero(), outputProperties);
	}
	
	/**
	 * Scales the pixel offset into the current zoom window; e.g. plotLeft 10, plotWidth 100, x 60
	 * gives 0.5, and with zoom 0.0 to 0.5 returns 0.25.
	 */
	public double getXAsFraction(Point point) {
		return ((ZoomingXPositionConverter)xConverter).getAsZoomFraction(point.x);
		
	}

	public double getYAsFraction(Point point) {
		if (xAxis != null) {
			// Only the first Y axis in the map's iteration order is used; with no X axis or no Y
			// axes the result is 0.
			Iterator<YDataAxis> iterator = converters.keySet().iterator();
			if (iterator.hasNext()) {
				DataAxis yAxis = iterator.next();
				ZoomingYPositionConverter converter = (ZoomingYPositionConverter)converters.get(yAxis).getYConverter();
				// E.g. plotBottom 100, plotHeight 80, y 60 gives 0.5 up the plot; with zoom 0.2 to
				// 0.6 this returns 0.4.
				return converter.getAsZoomFraction(point.y);
			}
		} 
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.properties.ZoomListener#zoomChanged()
	 */
	public void zoomChanged() {
		//zoom changes are not acted on here
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.display.ZoomableDisplayer#getPlotLeft()
	 */
	public double getPlotLeft() {
		return plotLeft;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.display.ZoomableDisplayer#getPlotRight()
	 */
	public double getPlotRight() {
		return plotRight;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.display.ZoomableDisplayer#getPlotTop()
	 */
	public double getPlotTop() {
		return plotTop;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.display.ZoomableDisplayer#getPlotBottom()
	 */
	public double getPlotBottom() {
		return plotBottom;
	}
	
	
}
