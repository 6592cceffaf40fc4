/*
 * Answers trace metadata from one formatter TraceContext fixed at construction; the VM version is
 * read from that context on each call and not stored.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace.impl;

import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.jvm.trace.format.api.TraceContext;

public class TraceMetaDataImpl implements TraceMetaData {

	private final TraceContext traceContext;

	public TraceMetaDataImpl(TraceContext traceContext) {
		this.traceContext = traceContext;
	}

	public TraceContext getTraceContext() {
		return traceContext;
	}

	public String getVMVersion() {
		return traceContext.getVmVersionString();
	}
}
