package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

/**
 * A converter from milliseconds to microseconds
 *
 */
public class MillisecondsToMicroSecondsUnitConverter extends SimpleUnitConverter {
		
	private static final double MICROSECONDS_PER_MILLISECOND = 1000;	//There are 1000 microseconds to the millisecond and so we are just multiplying by 1000

	/**
	 * Axis base unit is milliseconds and not normalisable, which sets it apart from
	 * MicroSecondsUnitConverter even though the multiplier is the same.
	 */
	private static final UnitConverterDefinition definition= new UnitConverterDefinitionImpl(VGCAxes.MILLISECONDS, VGCAxes.TIME, VGCAxes.MICROSECONDS, false);
		
	{
		multiplier = MICROSECONDS_PER_MILLISECOND;
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.api.Definable#getDefinition()
	 */
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
