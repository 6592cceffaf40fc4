/*
 * Supplies the fully qualified class names of the health center post-processors as a string array,
 * naming each class without loading it or linking to it at compile time. Post-processors that
 * analyse data and ones whose names mark missing data sit together in one flat list.
 */
package com.ibm.java.diagnostics.healthcenter.postprocessor;

/**
 * No fields or instances are used; the class only holds the static method below.
 */
public class PostProcessorList {
	/**
	 * The initializer creates a new array on every call, so callers may sort or change the result
	 * without affecting any other caller.
	 */
	public static String[] getPostProcessors() {
		// Names are checked only when something loads them, so a typo here still compiles. Two
		// entries end in MissingProfilingDataPostProcessor and differ only by the nodejs package,
		// which is why each keeps its full package path. JIT has three entries, two of them listed
		// after MissingJITDataPostProcessor, so entries for one area are not kept together.
		String[] list = { "com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.TraceDataLossPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.classes.postprocessor.ClassLoadingDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.io.postprocessor.IOAnalyserPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.jit.postprocessor.JITPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.memory.postprocessor.MemoryAnalyserPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.methodtrace.postprocessor.MethodTracePostProcessor",
				"com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.PercentProfilingDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.threads.postprocessor.ThreadAnalyserPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis.AnalysingEnvironmentPostprocessor",
				"com.ibm.java.diagnostics.healthcenter.classes.postprocessor.ClassHistogramPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.DerivedGCDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.GCSampleDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.locking.postprocessor.InflatedMonitorsAnalyserPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.memory.postprocessor.MemoryDerivedDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.stacks.StackDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.SummarisingPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.environment.postprocessor.MissingEnvironmentDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.io.postprocessor.MissingIODataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.jit.postprocessor.MissingJITDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.locking.postprocessor.MissingLockingDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.memory.postprocessor.MissingMemoryDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.methodtrace.postprocessor.MissingMethodTraceDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.threads.postprocessor.MissingThreadDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.gc.postprocessor.MissingGCDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.MissingProfilingDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.classes.postprocessor.MissingClassesDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.rt.postprocessors.RTOutlierAnalysisPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.rt.postprocessors.MissingOutlierDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.cpu.postprocessor.CpuPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.cpu.postprocessor.MissingCpuDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.network.postprocessor.NetworkAnalyserPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.network.postprocessor.MissingNetworkDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.nodejs.MissingProfilingDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.PercentTprofDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.event.postprocessor.EventsSummarisingPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.event.postprocessor.MissingEventsDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.tprof.postprocessor.TprofPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.tprof.postprocessor.MissingTprofDataPostProcessor",
				"com.ibm.java.diagnostics.healthcenter.jit.postprocessor.JITCompileTimePostProcessor",
				"com.ibm.java.diagnostics.healthcenter.jit.postprocessor.JITCPUPostProcessor" };
		// The returned order is exactly the order written, so any caller that runs the entries in
		// sequence runs them top to bottom, and a new entry placed at the end runs last in such a
		// caller.
		return list;
	}
}
