package com.ibm.java.diagnostics.visualizer.gc.solarissupport.parser;

import com.ibm.java.diagnostics.visualizer.gc.solarissupport.util.Messages;

/**
 * Labels of the data only the HotSpot parsers produce; each value is a message key, except
 * VERSION, the version text the HotSpot parsers record.
 */
public interface OracleVGCLabels {
	/**
	 * Unlike the other constants, VERSION is resolved through Messages when the interface is
	 * initialized, so it holds message text rather than a key.
	 */
	String VERSION = Messages.getString("SunVGCParser.sun.version"); //$NON-NLS-1$

	String USED_EDEN_BEFORE = "OracleVGCLabels.used.eden.before"; //$NON-NLS-1$
	String EDEN_SIZE_BEFORE = "OracleVGCLabels.eden.size.before"; //$NON-NLS-1$
	String USED_EDEN_AFTER = "OracleVGCLabels.used.eden.after"; //$NON-NLS-1$
	String USED_SURVIVOR_BEFORE = "OracleVGCLabels.used.survivor.before"; //$NON-NLS-1$
	String USED_SURVIVOR_AFTER = "OracleVGCLabels.used.survivor.after"; //$NON-NLS-1$
	String USED_EDEN_SURVIVOR_BEFORE = "OracleVGCLabels.used.eden.survivor.before"; //$NON-NLS-1$
	String USED_EDEN_SURVIVOR_AFTER = "OracleVGCLabels.used.eden.survivor.after"; //$NON-NLS-1$
	String USED_HEAP_BEFORE = "OracleVGCLabels.used.heap.before"; //$NON-NLS-1$
	String HEAP_SIZE_BEFORE = "OracleVGCLabels.heap.size.before"; //$NON-NLS-1$
	String USED_HEAP_AFTER = "OracleVGCLabels.used.heap.after"; //$NON-NLS-1$
	String HEAP_SIZE_AFTER = "OracleVGCLabels.heap.size.after"; //$NON-NLS-1$
	String FREE_HEAP_AFTER = "OracleVGCLabels.free.heap.after"; //$NON-NLS-1$
	String HUMONGOUS_ALLOCATION = "OracleVGCLabels.humongousallocation"; //$NON-NLS-1$
	/**
	 * A key added here needs an entry in OracleDataManager's HEAP_TUPLES or TIME_TUPLES to get a
	 * factory, an axis and table fields there.
	 */
	String CLEANUP_TIME = "OracleVGCLabels.cleanup.time"; //$NON-NLS-1$
	String CONCURRENT_MARK_TIME = "OracleVGCLabels.concurrent.mark.time"; //$NON-NLS-1$
	String COUNT_TIME = "OracleVGCLabels.count.time"; //$NON-NLS-1$
	String SAFEPOINT_TOTAL_TIME = "OracleVGCLabels.safepoint.totaltime"; //$NON-NLS-1$
	String SAFEPOINT_PREP_TIME = "OracleVGCLabels.safepoint.preptime"; //$NON-NLS-1$
}
