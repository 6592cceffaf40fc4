package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

/**
 * A unit converter for hours:minutes and hours:minutes:seconds
 *
 */
public class HoursUnitConverter extends Base60UnitConverter {
	
	/**
	 * Equals 1 / 3,600,000, so 7,200,000 ms converts to 2.0 hours.
	 */
	private static final double HOURS_PER_MILLISECOND = 2.7777777777777776e-07; 	// One hour is 1000 * 60 * 60 milliseconds
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(
			baseUnits,  label, VGCAxes.HOURS, true); //$NON-NLS-1$
	
	
	{
		// Instance initialiser; it sets the inherited multiplier for each new instance, before the
		// constructor body runs.
		multiplier = HOURS_PER_MILLISECOND;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.api.Definable#getDefinition()
	 */
	public UnitConverterDefinition getDefinition() {
		return definition;
	}
	
	
	/**
	 * Formats the value in base 60 without seconds
	 */
	public String formatUnconverted(double decimalMinutes) {
		// The parameter name says minutes, but the value is the already converted hour count;
		// seconds are never shown.
		return Base60Formatter.format(decimalMinutes, false);
	}
	
	/**
	 * Formats the value in base 60 without seconds; digits is ignored
	 */
	public String formatUnconverted(double decimalMinutes, int digits) {
		return Base60Formatter.format(decimalMinutes, false);
	}

}
