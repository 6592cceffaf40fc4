/*
 * Declares a constant message key that labels total cycle times.
 */
package com.ibm.java.diagnostics.visualizer.gc.i5V5r4.parser;

public interface I5V5r4Labels {
	
	String TOTAL_CYCLE_TIMES = "I5V5r4Labels.total.cycle.times"; //$NON-NLS-1$
	
}
