package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.jvm.trace.format.api.TraceContext;

/**
 * What the trace point handlers know about the trace as a whole: the formatter's context (time
 * base) and the version of the traced VM.
 */
public interface TraceMetaData {

	public TraceContext getTraceContext();

	public String getVMVersion();
}
