/*
 * Supplies the fixed set of parser class names as fully qualified strings, one or more per data
 * area, including environment, JVM trace, GC, locking, memory, threads, CPU, network, event and
 * Node.js sources. Because it holds names rather than class references, this class compiles
 * without the parser classes, so a misspelt or moved name is only caught when something resolves
 * the string.
 */
package com.ibm.java.diagnostics.healthcenter.parser;

public class ParserList {

	/**
	 * Each call builds a new array from the initializer below, so a caller may reorder or
	 * overwrite its copy without affecting later calls or other callers.
	 */
	public static String[] getParserList() {
		// Thirty entries, kept in the order written. Full package names are required because
		// simple names repeat: ProfilingSourceConfigurationParser appears under both
		// methodprofiling.configuration and methodprofiling.configuration.nodejs.
		String [] list =
			{
				"com.ibm.java.diagnostics.healthcenter.environment.parser.EnvironmentParser",
				"com.ibm.java.diagnostics.healthcenter.environment.configuration.EnvironmentConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.TraceParser",
				"com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.JVMTITraceParser",
				"com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.EBCDICToASCIIDetectingParser",
				"com.ibm.java.diagnostics.healthcenter.classes.configuration.ClassesSourceConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.gc.parser.GarbageCollectionSourceConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.io.configuration.IOSourceConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.locking.parser.LockingParser",
				"com.ibm.java.diagnostics.healthcenter.locking.configuration.LockingConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.memory.parser.MemoryParser",
				"com.ibm.java.diagnostics.healthcenter.memory.configuration.MemoryConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.methodprofiling.dictionary.MethodDictionaryParser",
				"com.ibm.java.diagnostics.healthcenter.methodprofiling.configuration.ProfilingSourceConfigurationParser",
		    	"com.ibm.java.diagnostics.healthcenter.threads.parser.ThreadParserFactory",
		    	"com.ibm.java.diagnostics.healthcenter.threads.configuration.ThreadsSourceConfigurationParser",
		    	"com.ibm.java.diagnostics.healthcenter.vmControl.parser.VmControlSourceConfigurationParser",
		    	"com.ibm.java.diagnostics.healthcenter.classes.ClassHistogramParser",
		    	"com.ibm.java.diagnostics.healthcenter.cpu.parser.CpuParser",
		    	"com.ibm.java.diagnostics.healthcenter.cpu.configuration.CpuSourceConfigurationParser",
		    	"com.ibm.java.diagnostics.healthcenter.gc.parser.nodejs.GCDataCSVParser",
		    	"com.ibm.java.diagnostics.healthcenter.classes.configuration.ClassHistogramSourceConfigurationParser",
		    	"com.ibm.java.diagnostics.healthcenter.profiling.parser.nodejs.NodeProfilingParser",
		    	"com.ibm.java.diagnostics.healthcenter.methodprofiling.configuration.nodejs.ProfilingSourceConfigurationParser",
		    	"com.ibm.java.diagnostics.healthcenter.methodprofiling.parser.tprof.TprofParser",
		    	"com.ibm.java.diagnostics.healthcenter.network.configuration.NetworkSourceConfigurationParser",
		    	"com.ibm.java.diagnostics.healthcenter.events.parser.HttpEventParser",
		    	"com.ibm.java.diagnostics.healthcenter.events.parser.MQLightEventParser",
		    	"com.ibm.java.diagnostics.healthcenter.events.parser.MongoEventParser",
		    	"com.ibm.java.diagnostics.healthcenter.events.parser.MySQLEventParser"

			};
		// Never null or empty; the length stays at thirty unless entries are added or removed
		// here.
		return list;
	}
}
