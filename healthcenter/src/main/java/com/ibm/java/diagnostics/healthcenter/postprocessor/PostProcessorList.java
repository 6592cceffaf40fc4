/*
 * Supplies the post-processor class names as fully qualified strings, in the same style as the
 * parser list. The entries fall into groups separated by blank lines in the initializer: per-area
 * analysers; derived and summarising processors; Missing...DataPostProcessor entries interleaved
 * with the CPU, network and real-time outlier analysers; and finally Node.js, tprof and event
 * entries. The blank lines are only layout, and the result is one flat array.
 */
package com.ibm.java.diagnostics.healthcenter.postprocessor;

public class PostProcessorList {
	
	/**
	 * Returns a freshly built array on every call, so callers own their copy and modifying it does
	 * not change what the next call returns.
	 */
	public static String[] getPostProcessors() {
		// Thirty-six entries. Each Missing...DataPostProcessor sits after the analysers of its
		// area, for example MissingCpuDataPostProcessor right after CpuPostProcessor and
		// MissingEventsDataPostProcessor after EventsSummarisingPostProcessor; keep that placement
		// when adding an area. Simple names repeat across packages, since
		// MissingProfilingDataPostProcessor exists in methodprofiling.postprocessor and in its
		// nodejs subpackage, so only the full name identifies an entry.
		String [] postProcessorList = 
				{
				"com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.TraceDataLossPostProcessor",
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
                "com.ibm.java.diagnostics.healthcenter.event.postprocessor.MissingEventsDataPostProcessor"

				};
		// The array is never null and never empty; its length changes only when entries are added
		// or removed here.
		return postProcessorList;
	}
}
