package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

/**
 * A converter from microseconds to milliseconds
 *
 */
public class MicroSecondsToMillisecondsUnitConverter extends SimpleUnitConverter {
		
	/**
	 * 1500 microseconds converts to 1.5 milliseconds. Not normalisable, unlike
	 * MicroSecondsUnitConverter.
	 */
	private static final double MILLISECONDS_PER_MICROSECOND = 0.001;	//There are 1000 microseconds to the millisecond and so we are just dividing by 1000 (multiplying by 0.001)

	private static final UnitConverterDefinition definition= new UnitConverterDefinitionImpl(VGCAxes.MICROSECONDS, VGCAxes.TIME, VGCAxes.MILLISECONDS, false);
		
	{
		multiplier = MILLISECONDS_PER_MICROSECOND;
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.api.Definable#getDefinition()
	 */
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
