/*
 * Holds a fixed lookup from fully qualified analyzer class names to short command names, filled
 * once by the static block when the class is loaded. isSupported tests whether a name is a key,
 * and getCommandName returns its command, or null for any other name. Matching is an exact string
 * comparison, so a name differing in case or package is not supported.
 */
package com.ibm.java.diagnostics.idde.dabridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * List of supported analyzers, mapping each analyzer classname to the command
 * name used to run it.
 * 
 */
public class SupportedAnalyzers {

	/**
	 * Written only in the static block below, so after class initialization it is only read; a
	 * repeated key in a put would replace the earlier command name.
	 */
	private final static Map<String, String> analyzers = new HashMap<String, String>();
	static {

		// (DTFJ)
		analyzers.put("com.ibm.dtfj.analyzer.jvm.DumpReport", "dumpreport");
		// Suffixed variants are separate keys with their own commands, so DumpReport_Fast maps to
		// "dumpreportbasic" and never to the command of DumpReport.
		analyzers.put("com.ibm.dtfj.analyzer.jvm.DumpReport_Extended", "dumpreportex");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.DumpReport_Fast", "dumpreportbasic");
		analyzers.put("com.ibm.dtfj.analyzer.helpers.objectwrapper.ClassFinder", "classfinder");
		analyzers.put("com.ibm.dtfj.analyzer.helpers.objectwrapper.ObjectFinder", "objectfinder");
		analyzers.put("com.ibm.dtfj.analyzer.helpers.ClassInstanceCounter", "classinstancecounter");
		// These two commands carry a "da_" prefix, unlike the plain lowercase names used elsewhere
		// in the table.
		analyzers.put("com.ibm.dtfj.analyzer.jvm.deadlock.Deadlock", "da_deadlock");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.deadlock.Monitors", "da_monitors");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.memory.AnalyzeObjects", "analyzeobjects");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.memory.AnalyzeReferences", "analyzerefs");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.memory.CountObjects", "countobjects");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.memory.PrintThreads", "printthreads");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.memory.NativeMemAnalysis_Standard", "nativemem");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.memory.NativeMemAnalysis_Fast", "nativememfast");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.memory.NativeMemAnalysis_Extended", "nativememex");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.AnalyzeFinalizers", "analyzefinalizers");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.CountFiles", "countfiles");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.CountSockets", "countsockets");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.PrintClassloaders", "printclassloaders");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.PrintMonitors", "printmonitors");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.Products", "products");
		analyzers.put("com.ibm.dtfj.analyzer.jvm.SystemProperties", "sysprops");
		analyzers.put("com.ibm.dtfj.analyzer.was.WASBasicInfo", "wasbasicinfo");
		analyzers.put("com.ibm.dtfj.analyzer.was.WASHeader", "washeader");
		analyzers.put("com.ibm.dtfj.analyzer.was.WASSystemManagementBasic", "wassysmgtbasic");
		analyzers.put("com.ibm.dtfj.analyzer.was.WASThreadIDs", "wasthreadids");
		analyzers.put("com.ibm.dtfj.analyzer.was.WASThreadPoolsBasic", "wasthrdpool");
		analyzers.put("com.ibm.dtfj.analyzer.was.WASVersion", "wasversion");
		analyzers.put("com.ibm.dtfj.analyzer.was.security.WASSecurity", "wassecurity");
		analyzers.put("com.ibm.dtfj.analyzer.was.sm.WASSystemManagement", "wassysmgt");
		analyzers.put("com.ibm.dtfj.analyzer.was.webservices.WASWebServices", "waswebsvcs");

	}

	/**
	 * 
	 * @param classname
	 *            to verify
	 * @return true if this is an analyzer classname that is supported by the
	 *         IDDE
	 */
	public static boolean isSupported(String classname) {
		// A null classname gives false, because no null key is ever stored.
		return analyzers.containsKey(classname);
	}

	/**
	 * 
	 * @param classname
	 *            of the analyzer.
	 * @return the command name for this analyzer. Returns null if no matching
	 *         analyzer is found.
	 */
	public static String getCommandName(String classname) {
		// Returns null for any name not stored above, so callers wanting a usable command should
		// check isSupported first, as DAPluginListener does before building a DAPluginConfig.
		return analyzers.get(classname);
	}

}
