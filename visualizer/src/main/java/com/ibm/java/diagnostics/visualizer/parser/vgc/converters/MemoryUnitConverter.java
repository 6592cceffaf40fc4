package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

/**
 * Defines an unconversion (converting to the base unit system). i.e. other data units => bytes. 
 * Bytes are intended as the base unit system for this application.
 *  
 */
public abstract class MemoryUnitConverter extends SimpleUnitConverter {

	protected static final String BASE_UNITS = VGCAxes.BYTES; //$NON-NLS-1$
	/**
	 * No label is set here; the label comes from the definition each subclass supplies.
	 */
	protected static final String LABEL = null; //$NON-NLS-1$
	protected static final boolean SUPPORTS_NORMALISATION = false;

	/*
	 * boilerplate code to implement Definable
	 */
	private final UnitConverterDefinition definition;

	/**
	 * 
	 * @param multiplier - amount to the bytes we should multiply the number by to get a variant of the base unit system  
	 */
	protected MemoryUnitConverter(UnitConverterDefinition definition, double multiplier) {
		// The multiplier is applied per instance after super(), so subclasses choose it when they
		// construct.
		super();
		this.definition = definition;
		this.multiplier = multiplier;
	}

	/**
	 * {@inheritDoc} 
	 */	
	public UnitConverterDefinition getDefinition() {
		return definition;
	}
}
