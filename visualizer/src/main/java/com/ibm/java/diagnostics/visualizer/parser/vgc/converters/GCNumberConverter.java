/*
 * Map-based converter from milliseconds to GC cycle numbers, shown as whole numbers with no unit
 * suffix. Offsets are ignored.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

import java.util.SortedMap;

/**
 * Converts a milliseconds count into the matching GC cycle number.
 *
 */
public class GCNumberConverter extends MapUnitConverter {

	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(VGCAxes.MILLISECONDS, VGCAxes.COLLECTION, VGCAxes.GC_NUMBER,false);
	
	public String formatUnconverted(double number) {
		// Formatting rounds rather than floors, so a 4.7 arriving here prints 5.
		return String.valueOf( Math.round(number) );
	}
	
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	public void setOffset(double offset) {
	}
	
	protected double interpolateInSmallMap(SortedMap map, int x) {
		// Floors the inherited interpolated value to a whole number, so 4.7 becomes 4.
		return Math.floor(super.interpolateInSmallMap(map, x));
	}

	protected String getFormatWithUnitsPattern() {
		return "{0}"; //$NON-NLS-1$ // don't append the units
	}
}
