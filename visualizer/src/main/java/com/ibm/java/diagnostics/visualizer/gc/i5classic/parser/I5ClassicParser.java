package com.ibm.java.diagnostics.visualizer.gc.i5classic.parser;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

public class I5ClassicParser implements VGCParser {
	private static final Logger TRACE = LogFactory.getTrace(I5ClassicParser.class);
	private final String className = this.getClass().getName();
	
	/**
	 * Mixed-case and upper-case forms of the same header are both accepted, because the match does
	 * not ignore case.
	 */
	private static final String PARSEABLE_TARGET = "JVM General Information"; 
	private static final String PARSEABLE_TARGET_2 = "JVM GENERAL INFORMATION"; 
	
	/**
	 * Returns true if the supplied {@link Source} should be parsed by this parser.
	 * 
	 * @param source
	 *            The source to test
	 * @return true if this parser can parse the source, false otherwise
	 */
	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException
	{		
		// Only matches near the start of the source count, so a later mention of either header
		// does not claim the log.
		if (source.containsWithinReasonableDistanceOfStart(PARSEABLE_TARGET) || source.containsWithinReasonableDistanceOfStart(PARSEABLE_TARGET_2)) {
			return true;
		}
		return false;
	}
	
	/**
	 * <p>
	 * Creates a {@link SourceData} representation for the supplied {@link Source}. This object is used as a basis to construct derived data.
	 * </p>
	 * 
	 * @param source
	 *            The source to parse.
	 * @return A {@link SourceData} representation of the supplied source.
	 */
	public SourceData parse(Source source, OutputProperties outputProperties) throws GCAndMemoryVisualizerException
	{
		TRACE.entering(className, "parse");
		// A new parser instance per call keeps state from one source out of the next.
		InstanceI5ClassicParser instanceI5ClassicParser = new InstanceI5ClassicParser();
		SourceData sourceData = instanceI5ClassicParser.parse(source, outputProperties);
		// Skipped if parse throws, so the trace then has no matching exit.
		TRACE.exiting(className, "parse");
		return sourceData;
	}

}
