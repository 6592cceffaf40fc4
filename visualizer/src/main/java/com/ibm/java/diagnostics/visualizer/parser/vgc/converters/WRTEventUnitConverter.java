/*
 * Shows numeric event codes on an axis as event names, and parses names back into codes, using the
 * WRTEvents lookups. One static definition describes the axis units to all instances.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.WRTEvents;

/**
 * Formats WRT event codes as recognisable names
 */
public class WRTEventUnitConverter extends EnumerationUnitConverter{

	public static final String BASEUNITS = VGCAxes.EVENTCODE;
	public static final String LABEL = VGCAxes.EVENT;
	public static final String UNITS = VGCAxes.EVENTUNITS;
	
	/**
	 * The definition is built once and shared, so every instance reports the same base units,
	 * label and units.
	 */
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(BASEUNITS, LABEL, UNITS, false);
	
	/**
	 * Codes are rounded to the nearest int first, so 2.6 is shown as the name for code 3.
	 */
	public String formatUnconverted(double number) {
		return WRTEvents.intToName((int)Math.round(number));
	}
	
	public double parseUnconverted(String region) {
		return WRTEvents.nameToInt(region);
	}
	
	public UnitConverterDefinition getDefinition() {
		return definition;
	}
	
}
