package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

/**
 * A converter from milliseconds to seconds
 *
 */
public class SecondsUnitConverter extends TimeUnitConverter {
		
	/**
	 * 2500 ms converts to 2.5 seconds; the time axis base unit is milliseconds.
	 */
	private static final double SECONDS_PER_MILLISECOND = 1./1000.0;	//There are 1000 milliseconds to the second and so we are just dividing by 1000 (multiplying by 0.001)

	/**
	 * Normalisable, unlike MillisecondsToSecondsUnitConverter, which has the same multiplier.
	 */
	private static final UnitConverterDefinition definition= new UnitConverterDefinitionImpl(baseUnits, label, VGCAxes.SECONDS, true); //$NON-NLS-1$
		
	{
		multiplier = SECONDS_PER_MILLISECOND;
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.api.Definable#getDefinition()
	 */
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
