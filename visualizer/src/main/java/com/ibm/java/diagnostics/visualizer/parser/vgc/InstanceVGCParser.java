package com.ibm.java.diagnostics.visualizer.parser.vgc;

import com.ibm.java.diagnostics.visualizer.factory.DataFactory;

/**
 * Defines the constants that represent categories used by either all VGC parsers, or
 * just instance of VGC parser.
 */
public interface InstanceVGCParser {
	/**
	 * Default categories of data for the GC monitor  
	 */
	public final String CATEGORY = VGCDataManager.CATEGORY;
	public final String HEAP_CATEGORY = VGCDataManager.HEAP_CATEGORY;
	public final String PAUSE_CATEGORY = VGCDataManager.PAUSE_CATEGORY;
	/**
	 * Interface fields are implicitly static, so these factories are fetched once when the
	 * interface initialises and are shared by every implementing parser.
	 */
	public final DataFactory factory = DataFactory.getFactory(CATEGORY);
	
	public final DataFactory heapFactory = DataFactory.getFactory(HEAP_CATEGORY);
	
	
	public final DataFactory pauseFactory = DataFactory.getFactory(PAUSE_CATEGORY);

}
