package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

/**
 * Defines the base units and the label shared by time unit converters, all the other implementation is the same.
 */
public abstract class TimeUnitConverter extends SimpleUnitConverter {
	/**
	 * All time converters share milliseconds as base units and the time label.
	 */
	protected static final String baseUnits = VGCAxes.MILLISECONDS;
	protected static final String label = VGCAxes.TIME;
	
}
