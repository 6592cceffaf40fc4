/*
 * Base for converters over codes rather than quantities: convert and reverseConvert return the
 * value unchanged, and setOffset does nothing.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.impl.axes.AbstractUnitConverter;

public abstract class EnumerationUnitConverter extends AbstractUnitConverter {

	public double convert(double number) {
		return number;
	}

	public void setOffset(double offset) {
	}
	
    public double reverseConvert(double number, int sequenceNumber) {
       return number;
	}
}
