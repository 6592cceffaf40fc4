/*
 * Lets the visualizer recognise and read one kind of memory log by fronting InstancePerfMonParser.
 * isParseableSource looks for a fixed marker near the start of the source, and parse passes the
 * source and output properties straight through and returns the delegate's SourceData. The class
 * keeps no state between calls, so its methods can be called in any order.
 */
package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

public class PerfMonParser implements Parser {
	private static final Logger TRACE = LogFactory.getTrace(PerfMonParser.class);
	private final String className = this.getClass().getName();

	/**
	 * @see com.ibm.java.diagnostics.visualizer.parsers.Parser#isParseableSource(com.ibm.java.diagnostics.visualizer.sources.Source)
	 */
	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "isParseableSource");

		// The check is a plain text search, so any source with "Virtual Bytes" early in it is
		// accepted here.
		boolean answer = source.containsWithinReasonableDistanceOfStart("Virtual Bytes");

		TRACE.exiting(className, "isParseableSource");
		return answer;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.parsers.Parser#parse(com.ibm.java.diagnostics.visualizer.sources.Source, com.ibm.java.diagnostics.visualizer.properties.OutputProperties)
	 */
	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse");

		// A fresh delegate for each call keeps anything from one parse out of the next.
		SourceData sourceData = new InstancePerfMonParser().parse(source, properties);

		TRACE.exiting(className, "parse");

		return sourceData;
	}

}
