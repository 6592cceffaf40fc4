/*
 * Kilobyte converter over byte data that passes the factor 1.0/1024, which is 2 to the power -10,
 * and a definition to MemoryUnitConverter.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

public class BytesToKilobytesUnitConverter extends MemoryUnitConverter {
	
	private static final double KILOBYTE_PER_BYTE = (1.0d/1024);
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(VGCAxes.BYTES, LABEL, VGCAxes.KB,false);
	
	/**
	 * Shares one static definition that uses the inherited LABEL. The String form builds its own
	 * definition, with true as the last flag instead of false.
	 */
	public BytesToKilobytesUnitConverter() {
		this(definition);
	}
	
	public BytesToKilobytesUnitConverter(String label) {
		this( new UnitConverterDefinitionImpl(VGCAxes.BYTES, label, VGCAxes.KB,true) );
	}
	private BytesToKilobytesUnitConverter(UnitConverterDefinition definition) {
		super(definition, KILOBYTE_PER_BYTE );
	}


}
