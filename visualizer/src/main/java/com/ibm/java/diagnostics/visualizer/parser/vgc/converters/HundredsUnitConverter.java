/*
 * Scales plain counts by one hundredth and describes itself with a shared definition, from hash
 * sign units to hundreds, that is built once when the class loads.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

/**
 * Unit converter that divides by 100
 */
public class HundredsUnitConverter extends SimpleUnitConverter {
    
	private static final double ONES_PER_HUNDRED = 0.01;
	
	private static final UnitConverterDefinition definition= new UnitConverterDefinitionImpl(VGCAxes.HASH_SIGN, VGCAxes.NUMBER, VGCAxes.HUNDREDS, false); //$NON-NLS-1$
	
	{
		// This runs for every instance before any constructor body; with this factor, 250 maps to
		// 2.5.
		multiplier = ONES_PER_HUNDRED;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.api.Definable#getDefinition()
	 */
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
