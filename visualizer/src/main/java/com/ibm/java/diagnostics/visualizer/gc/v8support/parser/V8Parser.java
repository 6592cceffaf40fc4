/*
 * Recognizes a V8 garbage-collection trace by looking near the start of a source for any of three
 * marker strings, and hands parsing to a new InstanceV8Parser on each call. The class keeps only
 * constants, and each public method records entry and exit on the shared trace logger.
 */
package com.ibm.java.diagnostics.visualizer.gc.v8support.parser;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

/**
 * Implements {@link VGCParser} (for V8)
 */
public class V8Parser implements VGCParser  {

	private final String className=getClass().getName();
	private static final Logger TRACE=LogFactory.getTrace(V8Parser.class);
	/**
	 * Markers are matched as literal substrings, so their spacing matters; only the scavenge
	 * marker starts with a space.
	 */
	private static final String MARK_SWEEP="ms: Mark-sweep ";
	private static final String SCAVENGE=" ms: Scavenge ";
	private static final String PAUSE="ms: pause";

	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "isParseableSource");
		// The search short-circuits: later markers are checked only when earlier ones are absent.
		boolean answer=source.containsWithinReasonableDistanceOfStart(MARK_SWEEP) ||
				source.containsWithinReasonableDistanceOfStart(SCAVENGE) ||
				source.containsWithinReasonableDistanceOfStart(PAUSE);
		TRACE.exiting(className, "isParseableSource");
		return answer;
	}

	public SourceData parse(Source source, OutputProperties properties)
			throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse");
		// A fresh parser per call means no parser instance is shared between sources or calls.
		SourceData sourceData=new InstanceV8Parser().parse(source, properties);
		TRACE.exiting(className, "parse");
		return sourceData;
	}

}
