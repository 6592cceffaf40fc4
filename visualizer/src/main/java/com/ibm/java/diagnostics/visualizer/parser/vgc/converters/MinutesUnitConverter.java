package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

/**
 * A unit converter for minutes:seconds
 *
 */
public class MinutesUnitConverter extends Base60UnitConverter {
	
	/**
	 * Equals 1 / 60,000, so 90,000 ms converts to 1.5 minutes.
	 */
	private static final double MINUTES_PER_MILLISECOND = 1.6666666666666667e-05; 	// One minute is 1000 * 60 milliseconds
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(
			baseUnits,  label, VGCAxes.MINUTES, true); //$NON-NLS-1$
	
	
	{
		multiplier = MINUTES_PER_MILLISECOND;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.api.Definable#getDefinition()
	 */
	public UnitConverterDefinition getDefinition() {
		return definition;
	}
	
	
	/**
	 * The format argument is the number of minutes
	 */
	public String formatUnconverted(double decimalMinutes) {
		// Given minutes, Base60Formatter renders the fraction in base 60 with the seconds flag
		// off.
		return Base60Formatter.format(decimalMinutes, false);
	}
	
	/**
	 * The format argument is the number of minutes; digits is ignored
	 */
	public String formatUnconverted(double decimalMinutes, int digits) {
		return Base60Formatter.format(decimalMinutes, false);
	}

}
