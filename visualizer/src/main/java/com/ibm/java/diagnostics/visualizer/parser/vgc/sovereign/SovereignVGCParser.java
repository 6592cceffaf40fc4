/*
 * Recognises and parses verbose GC logs that use bracketed tags such as allocation failure and
 * concurrent records. isParseableSource only checks whether marker strings appear near the start
 * of the source. parse hands the real work to a new InstanceSovereignVGCParser and wraps it in
 * trace entry and exit calls.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.sovereign;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

public class SovereignVGCParser implements VGCParser {
	
	private static final Logger TRACE = LogFactory.getTrace(SovereignVGCParser.class);
	private final String className = getClass().getName();
	
	private static final String GC_DETAIL_OPEN = "<GC(";
	private static final String CON_OPEN = "<CON[";
	private static final String AF_OPEN = "<AF[";
	private static final String GC_OPEN = "<GC[";
	/**
	 * Markers passed to the source's near-start check: concurrent, allocation failure and detailed
	 * GC openings.
	 */
	private static final String [] IS_PARSEABLE_CRITERIA_STRINGS = new String [] {CON_OPEN, AF_OPEN, GC_DETAIL_OPEN};

	public boolean isParseableSource(Source source)	throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "isParseableSource");
		boolean answer = source.containsWithinReasonableDistanceOfStart(IS_PARSEABLE_CRITERIA_STRINGS);
		TRACE.exiting(className, "isParseableSource");
		return answer; 
	}
	
	
	public SourceData parse(Source source, OutputProperties properties)	throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse");
		// A new instance is created for every call, so no parsing state carries over from one
		// source to the next.
		SourceData sourceData = new InstanceSovereignVGCParser().parse(source, properties);
		TRACE.exiting(className, "parse");
		return sourceData;
	}


}
