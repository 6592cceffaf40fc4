package com.ibm.java.diagnostics.visualizer.gc.i5V6r1.parser;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

public class I5V6r1Parser implements VGCParser {
	private static final Logger TRACE = LogFactory.getTrace(I5V6r1Parser.class);
	private final String className = this.getClass().getName();
	
	/**
	 * The long and short header titles both identify this format; the check is case-sensitive, so
	 * each form must be listed exactly.
	 */
	private static final String PARSEABLE_TARGET = "Garbage Collection Table Information"; 
	private static final String PARSEABLE_TARGET_2 = "GC Table Information"; 
	
	/**
	 * Returns true if the supplied {@link Source} should be parsed by this parser.
	 * 
	 * @param source
	 *            The source to test
	 * @return true if this parser can parse the source, false otherwise
	 */
	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException
	{		
		// Only a match near the start of the source counts, so a log that merely quotes one of
		// these titles further in is not claimed.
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
		// A fresh parser per call keeps per-source state out of this object, which holds nothing
		// but the class name.
		InstanceI5V6r1Parser instanceI5Parser = new InstanceI5V6r1Parser();
		SourceData sourceData = instanceI5Parser.parse(source, outputProperties);
		// Not reached when parse throws, so a trace with an entry and no exit marks a failed
		// parse.
		TRACE.exiting(className, "parse");
		return sourceData;
	}

}
