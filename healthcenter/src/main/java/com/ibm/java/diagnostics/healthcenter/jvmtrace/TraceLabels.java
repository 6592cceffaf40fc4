/*
 * Two labels for trace data, read once from the jvmtrace bundle when the class loads.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace;

public class TraceLabels {
	public static final String MISSING_TRACE_DATA = Messages.getString("TraceLabels.MISSING_TRACE_DATA"); //$NON-NLS-1$
	public static final String PARSED_TRACE_DATA = Messages.getString("TraceLabels.PARSED_TRACE_DATA"); //$NON-NLS-1$
}
