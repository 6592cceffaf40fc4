package com.ibm.java.diagnostics.healthcenter.gc.parser.j9;

import java.util.ArrayList;
import java.util.List;

import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;

/**
 * What the memory management trace parser knows about one traced thread: the trace points of the
 * collection being gathered and the start points of the phases still open.
 */
public class ThreadState {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private final List<TracePoint> tracePoints = new ArrayList<TracePoint>();

	/**
	 * Set while the trace points of one collection are being buffered for this thread.
	 */
	boolean inCollection = false;

	/**
	 * Starts at -1, before any sequence UID has been recorded.
	 */
	int sequenceUID = -1;

	TracePoint collectionStarted;
	TracePoint localCollectionStarted;
	TracePoint gmpCollectionStarted;
	TracePoint gmpCycleStarted;
	TracePoint pgcCollectionStarted;
	TracePoint markStarted;
	TracePoint sweepStarted;
	TracePoint compactStarted;
	TracePoint classUnloadingStartTime;

	String compactReasonString = EMPTY_STRING;

	void addTracePoint(TracePoint tracePoint) {
		tracePoints.add(tracePoint);
	}

	/**
	 * Returns null, not an exception, when nothing is buffered.
	 */
	TracePoint getFirstTracePoint() {
		return tracePoints.isEmpty() ? null : tracePoints.get(0);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it change this state.
	 */
	List<TracePoint> getTracePoints() {
		return tracePoints;
	}

	/**
	 * Drops the buffered trace points.
	 */
	void reset() {
		// Only the buffered points are dropped. The flags, start points and compact reason are
		// left as they are.
		tracePoints.clear();
	}

	/**
	 * Clears the start markers of the collection phases (mark, sweep, compact).
	 */
	void flushStarts() {
		// The collection, cycle and class unloading start points are kept.
		markStarted = null;
		sweepStarted = null;
		compactStarted = null;
	}
}
