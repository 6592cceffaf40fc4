/*
 * Supplies the fully qualified class names of the health center parsers as plain strings, so the
 * classes are named without being loaded or linked to at compile time.
 */
package com.ibm.java.diagnostics.healthcenter.parser;

/**
 * Holds no state; the single static method below is its only member.
 */
public class ParserList {
	
	/**
	 * Each call builds and returns a new array from the initializer, so a caller that edits or
	 * reorders its copy does not change what later calls return.
	 */
	public static String [] getParserList() {
		// Entries must stay fully qualified: two end in ProfilingSourceConfigurationParser and
		// differ only by the nodejs package, so a short name would not tell them apart. A misspelt
		// name still compiles and fails only when something tries to load it.
		String [] names =  {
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
				"com.ibm.java.diagnostics.healthcenter.vmControl.parser.VmControlSourceConfigurationGuiParser",
				"com.ibm.java.diagnostics.healthcenter.classes.ClassHistogramParser",
				"com.ibm.java.diagnostics.healthcenter.cpu.parser.CpuParser",
				"com.ibm.java.diagnostics.healthcenter.cpu.configuration.CpuSourceConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.gc.parser.nodejs.GCDataCSVParser",
				"com.ibm.java.diagnostics.healthcenter.classes.configuration.ClassHistogramSourceConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.methodprofiling.parser.nodejs.NodeProfilingParser",
				"com.ibm.java.diagnostics.healthcenter.methodprofiling.configuration.nodejs.ProfilingSourceConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.tprof.parser.TprofParser",
				"com.ibm.java.diagnostics.healthcenter.network.configuration.NetworkSourceConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.events.parser.HttpEventParser",
				"com.ibm.java.diagnostics.healthcenter.events.parser.MQLightEventParser",
				"com.ibm.java.diagnostics.healthcenter.events.parser.MongoEventParser",
				"com.ibm.java.diagnostics.healthcenter.events.parser.MySQLEventParser",		
		};
		// The array keeps the order written above, and the trailing comma after the last entry is
		// legal Java, so a new parser can be appended on its own line.
		return names;
	}
}
