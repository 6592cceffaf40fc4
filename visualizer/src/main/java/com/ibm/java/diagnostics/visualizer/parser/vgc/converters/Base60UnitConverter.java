/*
 * Time converter base whose parseUnconverted reads colon-separated base-60 text through
 * Base60Formatter.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

public abstract class Base60UnitConverter extends TimeUnitConverter {

	public double parseUnconverted( String stringRepresentation ) {
		return Base60Formatter.parse(stringRepresentation);
	}

}
