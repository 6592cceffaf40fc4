/*
 * Handles J9 memory-management trace for version strings containing 1.5.0, or 1.6.0 with a build
 * date before JAVA6SR1_DATE, and also when the version is unknown. It overrides the two
 * concurrent-collection hooks of J9MMTraceParser. The end hook records nothing. The start hook
 * clears isSystemGC and plots two card counts read from fixed positions in the trace point
 * parameters.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.j9;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;

public class J9MMJava5TraceParser extends J9MMTraceParser {

	private static final String _1_6_0 = "1.6.0"; //$NON-NLS-1$
	private static final String _1_5_0 = "1.5.0"; //$NON-NLS-1$

	/**
	 * A null version is accepted. A 1.6.0 string needs the date check, and getDate is consulted
	 * only in that case.
	 */
	public static boolean canParseThisVersion(String versionString) {
		if (versionString == null)
			return true;

		if (versionString.contains(_1_5_0)) {
			return true;
		}
		if (versionString.contains(_1_6_0) && getDate(versionString) < JAVA6SR1_DATE) {
			return true;
		}
		return false;
	}

	protected J9MMJava5TraceParser(DataBuilder data, OutputProperties props,
			TraceMetaData meta) {
		super(data, props, meta);
	}

	@Override
	protected void endConcurrentCollection(ThreadState state,
			TracePoint tracePoint, TraceMetaData meta) {
		// Do nothing.
	}

	@Override
	protected void startConcurrentCollection(ThreadState state,
			TracePoint tracePoint, TraceMetaData meta) {
		// The timestamp is computed before the parameters are checked. When the parameters are
		// null, the only effect is clearing isSystemGC.
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		this.isSystemGC = false;
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		// Both parameters are cast to Long. An array with fewer than 13 entries, or a non-Long
		// value at index 9 or 12, throws at runtime.
		this.util.addNumberDataPoint(state, GCLabels.CARDS_CLEANED, timestamp,
				(Long) parameters[12]);
		this.util.addNumberDataPoint(state, GCLabels.CARDS_TRACED, timestamp,
				(Long) parameters[9]);
	}

}
