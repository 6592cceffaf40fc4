/*
 * Shows axis values that hold action codes as VGCActions names and parses names back to codes.
 * Values pass through unconverted and offsets are ignored, as in the enumeration base.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCActions;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

public class ActionUnitConverter extends EnumerationUnitConverter {
	public static final String BASEUNITS = VGCAxes.ACTIONCODE;
	public static final String LABEL = Messages.getString("VGCAxes.action");
	public static final String UNITS = Messages.getString("ActionUnitConverter.units.name");
	/**
	 * Every instance shares this definition. LABEL and UNITS are read from Messages once, when the
	 * class is initialized.
	 */
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(BASEUNITS, LABEL, UNITS, false);
	
	public String formatUnconverted(double number) {
		// Rounds before casting, so a plotted 2.6 reads as code 3, not 2.
		return VGCActions.intToName((int) Math.round(number));
	}
	
	public double parseUnconverted(String region) {
		return VGCActions.nameToInt(region);
	}

	public UnitConverterDefinition getDefinition() {
		return definition;
	}
}
