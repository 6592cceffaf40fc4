/*
 * Recognises and reads one kind of segment-level memory report by fronting InstanceSVMonParser.
 * isParseableSource searches near the start of the source for a fixed column header, and parse
 * passes the source and properties to a new delegate for each call and returns its SourceData. The
 * class keeps no per-parse state.
 */
package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

public class SVMonParser implements Parser {

	private static final Logger TRACE = LogFactory.getTrace(SVMonParser.class);
	/**
	 * Taken from the runtime class, so a subclass would trace under its own name.
	 */
	private final String className = this.getClass().getName();

	/**
	 * @see com.ibm.java.diagnostics.visualizer.parsers.Parser#isParseableSource(com.ibm.java.diagnostics.visualizer.sources.Source)
	 */
	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "isParseableSource");

		// The header keeps its runs of spaces and its trailing space, so altering them changes the
		// text that is searched for.
		boolean answer = source.containsWithinReasonableDistanceOfStart("Vsid      Esid Type Description ");

		TRACE.exiting(className, "isParseableSource");
		return answer;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.parsers.Parser#parse(com.ibm.java.diagnostics.visualizer.sources.Source, com.ibm.java.diagnostics.visualizer.properties.OutputProperties)
	 */
	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse");

		// A new delegate per call, so nothing from one parse leaks into the next.
		SourceData sourceData = new InstanceSVMonParser().parse(source, properties);

		TRACE.exiting(className, "parse");
		return sourceData;
	}

}
