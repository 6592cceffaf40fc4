package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

/**
 * A converter from milliseconds to microseconds
 *
 */
public class MicroSecondsUnitConverter extends TimeUnitConverter {
		
	private static final double MICROSECONDS_PER_MILLISECOND = 1000.0;	//There are 1000 microseconds to the millisecond and so we are just multiplying by 1000

	/**
	 * Takes baseUnits and label from TimeUnitConverter and marks the converter as normalisable.
	 */
	private static final UnitConverterDefinition definition= new UnitConverterDefinitionImpl(baseUnits, label, VGCAxes.MICROSECONDS, true); //$NON-NLS-1$
	
	{
		// With milliseconds as the base unit, 2.5 ms converts to 2500 microseconds.
		multiplier = MICROSECONDS_PER_MILLISECOND;
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.api.Definable#getDefinition()
	 */
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
