/*
 * Maps numeric GC reason codes to display names and back for a chart axis, passing both directions
 * to VGCGCReasons; the localized label and unit name, and the shared definition built from them,
 * are created once when the class loads.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCReasons;

/**
 * A unit converter for GC reason codes
 *
 */
public class GCReasonUnitConverter extends EnumerationUnitConverter {

	public static final String BASEUNITS = VGCAxes.REASONCODE;
	public static final String LABEL = Messages.getString("VGCAxes.gc.type"); //$NON-NLS-1$
	public static final String UNITS = Messages.getString("GCReasonUnitConverter.collection.type"); //$NON-NLS-1$
	private static final UnitConverterDefinition definition= new UnitConverterDefinitionImpl(GCReasonUnitConverter.BASEUNITS,GCReasonUnitConverter.LABEL,GCReasonUnitConverter.UNITS, false);
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#formatUnconverted(double)
	 */
	public String formatUnconverted(double number) {
		// The value is rounded before the int cast, so a plotted value such as 2.6 is named as
		// code 3 rather than truncated to 2.
		return VGCGCReasons.intToName((int)Math.round(number));
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.EnumerationUnitConverter#parseUnconverted(java.lang.String)
	 */
	public double parseUnconverted(String region) {
		// The code is returned as a double to fit the converter interface.
		return VGCGCReasons.nameToInt(region);
	}
	
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
