package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

/**
 * A converter from seconds to milliseconds
 *
 */
public class SecondsToMillisecondsUnitConverter extends SimpleUnitConverter {
		
	/**
	 * 1.5 seconds converts to 1500 ms.
	 */
	private static final double MILLISECONDS_PER_SECOND = 1000;	//There are 1000 milliseconds to the second and so we are just multiplying by 1000
	
	private static final UnitConverterDefinition definition= new UnitConverterDefinitionImpl(VGCAxes.SECONDS, VGCAxes.TIME, VGCAxes.MILLISECONDS, false); //$NON-NLS-1$
		
	{
		multiplier = MILLISECONDS_PER_SECOND;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.api.Definable#getDefinition()
	 */
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
