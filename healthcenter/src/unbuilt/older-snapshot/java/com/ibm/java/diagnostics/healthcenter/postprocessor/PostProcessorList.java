/*
 * Supplies the fully qualified class names of the post-processors as plain strings, in a fixed
 * order. Most analysing post-processors come first. Those whose names begin with Missing follow.
 * The cpu pair comes last, with the analyser before its Missing counterpart. Because the names are
 * strings, a renamed or removed class is not caught at compile time.
 */
package com.ibm.java.diagnostics.healthcenter.postprocessor;

public class PostProcessorList {

	public static String[] getPostProcessors() {
		// A new array is created on every call, so callers may reorder or edit the result without
		// affecting later calls. Entries for one area are not always adjacent. For example, the gc
		// post-processors appear at three separate places: the derived and sample pair, the
		// summarising one after the stacks entry, and the Missing one near the end. Search the
		// whole list before adding, moving or removing an entry.
		String[] postProcessorList = { 
			"com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.TraceDataLossPostProcessor",
			"com.ibm.java.diagnostics.healthcenter.classes.postprocessor.ClassLoadingDataPostProcessor",
			"com.ibm.java.diagnostics.healthcenter.io.postprocessor.IOAnalyserPostProcessor",
			"com.ibm.java.diagnostics.healthcenter.jit.postprocessor.JITPostProcessor",
			"com.ibm.java.diagnostics.healthcenter.memory.postprocessor.MemoryAnalyserPostProcessor",
			"com.ibm.java.diagnostics.healthcenter.methodtrace.postprocessor.MethodTracePostProcessor",
			"com.ibm.java.diagnostics.healthcenter.profiling.postprocessor.PercentProfilingDataPostProcessor",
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
			"com.ibm.java.diagnostics.healthcenter.profiling.postprocessor.MissingProfilingDataPostProcessor",
			"com.ibm.java.diagnostics.healthcenter.classes.postprocessor.MissingClassesDataPostProcessor",
			"com.ibm.java.diagnostics.healthcenter.cpu.postprocessor.CpuPostProcessor",
			"com.ibm.java.diagnostics.healthcenter.cpu.postprocessor.MissingCpuDataPostProcessor"
		};
		// Hands the array straight to the caller; it is not kept anywhere else, so no further copy
		// is needed.
		return postProcessorList;
	}

}
