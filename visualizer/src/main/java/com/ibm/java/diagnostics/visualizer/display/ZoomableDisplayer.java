package com.ibm.java.diagnostics.visualizer.display;

import org.eclipse.swt.graphics.Point;

/**
 * A displayer such as a plot. The world is divided into the area of the plot
 * itself, and the rest of the objects, so we can translate from
 * factions/percentages to world coordinates
 * 
 */
public interface ZoomableDisplayer extends DataDisplayer {
	/**
	 * Translate a world point into a fractional point
	 * 
	 * @param worldPoint
	 * @return the x position as a fraction
	 */
	public double getXAsFraction(Point worldPoint);

	/**
	 * The Y counterpart of getXAsFraction.
	 */
	public double getYAsFraction(Point worldPoint);

	/**
	 * The plot edges separate the plot area from the rest of the display, which is what lets
	 * points be turned into fractions.
	 */
	public double getPlotLeft();

	public double getPlotRight();

	public double getPlotTop();

	public double getPlotBottom();
}
