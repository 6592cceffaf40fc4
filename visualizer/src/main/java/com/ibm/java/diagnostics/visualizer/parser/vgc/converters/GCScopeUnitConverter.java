/*
 * Maps numeric GC scope codes to region names for a chart axis and parses names back to codes
 * through VGCGCScopes, except that the nursery and scavenge codes both display as the text
 * "scavenge".
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;

/**
 * A unit converter for GC scope codes
 *
 */
public class GCScopeUnitConverter extends EnumerationUnitConverter {

	public static final String BASEUNITS = VGCAxes.SCOPECODE;
	public static final String LABEL = Messages.getString("VGCAxes.gc.scope"); //$NON-NLS-1$
	public static final String UNITS = Messages.getString("GCScopeUnitConverter.region"); //$NON-NLS-1$

	private static final UnitConverterDefinition definition= new UnitConverterDefinitionImpl(GCScopeUnitConverter.BASEUNITS,GCScopeUnitConverter.LABEL,GCScopeUnitConverter.UNITS, false); 
	private static final String NURSERY = "nursery"; //$NON-NLS-1$
	private static final String SCAVENGE = "scavenge"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#formatUnconverted(double)
	 */
	public String formatUnconverted(double number) {
		// The double is compared exactly, so only values equal to either code get "scavenge"; any
		// other value is rounded to the nearest int and named by VGCGCScopes.
		if (number == VGCGCScopes.NURSERY_INT || number == VGCGCScopes.SCAVENGE_INT) {
			return SCAVENGE;
		}
		return VGCGCScopes.intToName((int)Math.round(number));
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.EnumerationUnitConverter#parseUnconverted(java.lang.String)
	 */
	public double parseUnconverted(String region) {
		// Formatting the nursery code yields "scavenge", so parsing that text back calls nameToInt
		// with "scavenge" and need not return the nursery code.
		return VGCGCScopes.nameToInt(region);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.api.Definable#getDefinition()
	 */
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
