/*
 * Recognises and reads one kind of process memory listing by fronting InstancePsParser. Detection
 * uses the header text that InstancePsParser itself supplies, and parse hands the source and
 * properties to a new delegate and returns its SourceData unchanged. No state is held between
 * calls.
 */
package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

public class PsNativeParser implements Parser {
	private static final Logger TRACE = LogFactory.getTrace(PsNativeParser.class);
	private final String className = this.getClass().getName();

	/**
	 * @see com.ibm.java.diagnostics.visualizer.parsers.Parser#isParseableSource(com.ibm.java.diagnostics.visualizer.sources.Source)
	 */
	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "isParseableSource");

		// Taking the headers from the delegate keeps detection in step with what InstancePsParser
		// reads, so changing those headers changes which sources this class accepts.
		boolean answer = source.containsWithinReasonableDistanceOfStart(InstancePsParser.getHeaders());

		TRACE.exiting(className, "isParseableSource");
		return answer;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.parsers.Parser#parse(com.ibm.java.diagnostics.visualizer.sources.Source, com.ibm.java.diagnostics.visualizer.properties.OutputProperties)
	 */
	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse");

		// Any GCAndMemoryVisualizerException from the delegate passes straight up and skips the
		// exiting trace below.
		SourceData sourceData = new InstancePsParser().parse(source, properties);

		TRACE.exiting(className, "parse");

		return sourceData;
	}
}
