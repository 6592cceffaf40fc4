/*
 * Supplies the fully qualified class names of the parsers as plain strings, in a fixed order.
 * Because they are strings, a renamed, moved or removed class is not caught when this compiles.
 */
package com.ibm.java.diagnostics.healthcenter.parser;

public class ParserList {

	public static String[] getParserList() {
		// The array literal is built anew on each call, so a caller that edits the returned array
		// does not affect later calls. For most areas the configuration parser sits next to the
		// data parsers of the same area. The class-histogram configuration parser is the
		// exception: it comes last, not beside ClassHistogramParser. Each entry must be a complete
		// package and class name, and nothing here checks that the class exists.
		String[] parserList = {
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
				"com.ibm.java.diagnostics.healthcenter.profiling.dictionary.MethodDictionaryParser",
				"com.ibm.java.diagnostics.healthcenter.profiling.configuration.ProfilingSourceConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.threads.parser.ThreadParserFactory",
				"com.ibm.java.diagnostics.healthcenter.threads.configuration.ThreadsSourceConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.classes.ClassHistogramParser",
				"com.ibm.java.diagnostics.healthcenter.cpu.parser.CpuParser",
				"com.ibm.java.diagnostics.healthcenter.cpu.configuration.CpuSourceConfigurationParser",
				"com.ibm.java.diagnostics.healthcenter.gc.parser.nodejs.GCDataCSVParser",
				"com.ibm.java.diagnostics.healthcenter.classes.configuration.ClassHistogramSourceConfigurationParser"};
		return parserList;
	}
}
