/*
 * Megabyte converter over byte data that passes the factor 1.0/1024/1024, which is 2 to the power
 * -20, and a definition to MemoryUnitConverter.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

public class BytesToMegabytesUnitConverter extends MemoryUnitConverter {
	
	private static final double MEGABYTE_PER_BYTE = (1.0d/1024/1024);
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(VGCAxes.BYTES, LABEL, VGCAxes.MB,false);
	
	/**
	 * Shares one static definition that uses the inherited LABEL. The String form builds its own
	 * definition, with true as the last flag instead of false.
	 */
	public BytesToMegabytesUnitConverter() {
		this(definition);
	}
	
	public BytesToMegabytesUnitConverter(String label) {
		this( new UnitConverterDefinitionImpl(VGCAxes.BYTES, label, VGCAxes.MB,true) );
	}
	private BytesToMegabytesUnitConverter(UnitConverterDefinition definition) {
		super(definition, MEGABYTE_PER_BYTE );
	}


}
