/*
 * Axis unit converter from bytes to pages that multiplies by one over the page size; setPageSize
 * can change it after it is attached to an axis.
 */
package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.SimpleUnitConverter;

public class PageSizeUnitConverter extends SimpleUnitConverter {
	
	
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(VGCAxes.BYTES,null,NativeMemoryAxes.PAGES,false);

	
	public PageSizeUnitConverter(int pageSize) {
		// E.g. 4096-byte pages give 1/4096, so 8192 bytes show as 2 pages.
		multiplier = 1/((double) pageSize);
	}


	public UnitConverterDefinition getDefinition() {
		return definition;
	}
	
	public void setPageSize(int pageSize) {
		multiplier = 1/((double) pageSize);
	}

}
