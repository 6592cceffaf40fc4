/*
 * Returns a fixed list of the fully qualified class names of trace point handlers for areas such
 * as classes, I/O, network, stacks, GC, JIT, method trace, profiling and dumps.
 */
package com.ibm.java.diagnostics.healthcenter.trace;

public class TracePointHandlerList {
	
	public static String[] getTracePointHandlers() {
		// A new array is built on each call, so a caller may change the returned array without
		// affecting later calls.
		String[] handlers = {
				"com.ibm.java.diagnostics.healthcenter.classes.ClassesTracePointHandler",
				"com.ibm.java.diagnostics.healthcenter.io.IOTracePointHandler",
				"com.ibm.java.diagnostics.healthcenter.network.NetworkTracePointHandler",
				"com.ibm.java.diagnostics.healthcenter.stacks.J9AuxTraceHandler",
				"com.ibm.java.diagnostics.healthcenter.gc.parser.j9.J9MMTraceHandler",
				"com.ibm.java.diagnostics.healthcenter.rt.parsers.RTOutlierAnalysisParser",
				"com.ibm.java.diagnostics.healthcenter.jit.JITTracePointHandler",
				"com.ibm.java.diagnostics.healthcenter.methodtrace.parser.MethodTracePointHandler",
				"com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingTracePointHandler",
				"com.ibm.java.diagnostics.healthcenter.dumps.DumpsTracePointHandler"
		};
		return handlers;
	}

}
