/*
 * Declares constant message keys for labelling classic collection data, such as segments deleted,
 * cycle and root-scan times, sync and async phase times, and used heap after collection. Each key
 * is prefixed with the interface name.
 */
package com.ibm.java.diagnostics.visualizer.gc.i5classic.parser;

/**
 * Interface fields are implicitly public static final, so implementing classes can use these keys
 * unqualified.
 */
public interface I5ClassicLabels {
	
	String SEGMENTS_DELETED = "I5ClassicLabels.segments.deleted"; //$NON-NLS-1$
	
	String TOTAL_CYCLE_TIMES = "I5ClassicLabels.total.cycle.times"; //$NON-NLS-1$
	
	String TIME_SCAN_ROOTS = "I5ClassicLabels.time.taken.to.scan.roots"; //$NON-NLS-1$
	
	String SYNC1 = "I5ClassicLabels.sync1"; //$NON-NLS-1$
	
	String SYNC1_TO_SYNC2 = "I5ClassicLabels.sync1.to.sync2"; //$NON-NLS-1$
	
	String SYNC2 = "I5ClassicLabels.sync2"; //$NON-NLS-1$
	
	String SYNC2_TO_ASYNC = "I5ClassicLabels.sync2.to.async"; //$NON-NLS-1$
	
	String ASYNC_HANDSHAKE = "I5ClassicLabels.async.handshake"; //$NON-NLS-1$
	
	String ASYNC_TO_FINISH_TRACE = "I5ClassicLabels.async.to.finish.trace"; //$NON-NLS-1$
	
	String FINISH_TRACE = "I5ClassicLabels.finish.trace"; //$NON-NLS-1$
	
	String USED_HEAP_AFTER_COLLECTION = "I5ClassicLabels.used.heap.after.collection"; //$NON-NLS-1$
	
}
