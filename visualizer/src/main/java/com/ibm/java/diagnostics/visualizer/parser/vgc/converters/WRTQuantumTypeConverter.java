/*
 * Shows numeric quantum type codes on an axis as names, and parses names back into codes, using
 * the WRTQuantumTypes lookups. Unlike the event converter, its display units come from AxisUnits
 * rather than VGCAxes.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.AxisUnits;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.WRTQuantumTypes;

/**
 * Formats WRT quantum type codes as recognisable names
 */
public class WRTQuantumTypeConverter extends EnumerationUnitConverter{

	public static final String BASEUNITS = VGCAxes.QUANTUMTYPECODE;
	public static final String LABEL = VGCAxes.QUANTUM_TYPE;
	public static final String UNITS = AxisUnits.QUANTUM_TYPE;
	
	/**
	 * Built once and shared by every instance.
	 */
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(BASEUNITS, LABEL, UNITS, false);
	
	/**
	 * Values are rounded before lookup, so 1.4 is shown as the name for code 1.
	 */
	public String formatUnconverted(double number) {
		return WRTQuantumTypes.intToName((int)Math.round(number));
	}
	
	public double parseUnconverted(String region) {
		return WRTQuantumTypes.nameToInt(region);
	}
	
	public UnitConverterDefinition getDefinition() {
		return definition;
	}
	
}
