/*
 * Holds names for rolling-average series, each built from the localised rolling-average text, a
 * space and an existing label key. The key part stays unlocalised, so these names only match
 * labels built the same way.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.constants;

import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;

public interface HiddenVGCLabels {
	
	public static final String ROLLING_AVERAGE = Messages.getString("RollingAveragesPostProcessor.rolling.average"); //$NON-NLS-1$
	/**
	 * Space character.
	 */
	public static final String SPACE = " ";//$NON-NLS-1$
	public static final String ROLLING_AVERAGE_AMOUNT_FREED = ROLLING_AVERAGE + SPACE
	+ "VGCLabels.amount.freed";
	public static final String ROLLING_AVERAGE_HEAP_AFTER_GLOBAL = ROLLING_AVERAGE + SPACE
	+ "VGCLabels.live.heap.after.global.gc";
	public static final String ROLLING_AVERAGE_HEAP_AFTER_GC = ROLLING_AVERAGE + SPACE
	+ "VGCLabels.live.normal.heap.after.gc";
}
