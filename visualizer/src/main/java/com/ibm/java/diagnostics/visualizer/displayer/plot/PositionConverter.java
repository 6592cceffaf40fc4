package com.ibm.java.diagnostics.visualizer.displayer.plot;

import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

/**
 * A class that knows how to convert values from their "real" values into
 * positions within an image, and vice versa.
 */
public abstract class PositionConverter {
	
	/**
	 * Starting at the extremes means the first data set replaces both limits. The subclasses only
	 * ever widen them, so several data sets share one scale.
	 */
	protected double min = Double.MAX_VALUE;
	protected double max = -Double.MAX_VALUE;
	/**
	 * lowerLimit is the value shown at the start pixel, and delta is the value span across the
	 * whole axis length.
	 */
	protected double lowerLimit;
	protected double delta;
	
	/**
	 * Refreshes the limits of the converter so that their calculations can be based
	 * on using the full extent of the plot along this axis
	 * 
	 * @param start the start of the plot image along this axis in pixels
	 * @param end the end of the plot image along this axis in pixels
	 */
	public abstract void updateLimits(int start, int end);
	
	/**
	 * This public method updates what the converter thinks its limits and labels and axes are by using a tupledata 
	 * plus the information in output propertie. 
	 * @param properties the properties specifying what to plot
	 * @param data the data that plot
	 */
	public abstract void updateLabelsAndAxes(OutputProperties properties, TupleData data);
	
	/**
	 * Takes a "real", co-ordinate and converts it into a position on the displayer
	 * image.
	 * These positions are normally constrained by the height of the image, so that no
	 * number will be converted to a co-ordinate outside the image.
	 * 
	 * @param num the number to convert to a position
	 * @return the position on the image, measured in pixels
	 */
	public abstract int convertToPosition(double num);
	
	/**
	 * Takes a position in the image and converts it into a number.
	 * 
	 * @param position the position in the image, measured in pixels
	 * @return the co-ordinate value at that point
	 */
	public abstract double convertToValue(int position);
	

}
