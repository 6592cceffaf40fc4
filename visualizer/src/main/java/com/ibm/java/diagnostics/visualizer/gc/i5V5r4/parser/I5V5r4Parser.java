package com.ibm.java.diagnostics.visualizer.gc.i5V5r4.parser;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

public class I5V5r4Parser implements VGCParser {
	private static final Logger TRACE = LogFactory.getTrace(I5V5r4Parser.class);
	private final String className = this.getClass().getName();
	
	private static final String PARSEABLE_TARGET = "General_Information"; 
	private static final String PARSEABLE_TARGET_2 = "GENERAL_INFORMATION"; 
	
	/**
	 * Returns true if the supplied {@link Source} should be parsed by this parser.
	 * 
	 * @param source
	 *            The source to test
	 * @return true if this parser can parse the source, false otherwise
	 */
	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException
	{		
		// Either spelling of the header qualifies, since the match is case-sensitive. Only a hit
		// near the start of the source counts, so a later mention of the text does not claim the
		// log.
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
		// A new instance parser is built on every call, so no parse state carries over between
		// sources handled by this object.
		InstanceI5V5r4Parser instanceI5Parser = new InstanceI5V5r4Parser();
		SourceData sourceData = instanceI5Parser.parse(source, outputProperties);
		// Skipped if parse throws, so the trace then shows an entry without an exit.
		TRACE.exiting(className, "parse");
		return sourceData;
	}

}
