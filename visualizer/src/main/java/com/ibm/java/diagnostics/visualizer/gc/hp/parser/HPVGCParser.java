package com.ibm.java.diagnostics.visualizer.gc.hp.parser;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

/**
 * The top level class to handle parsing of HP VGC files.
 * 
 */

public class HPVGCParser implements VGCParser {

	/**
	 * Either marker near the start is enough. "<GC:" alone admits logs that have no "<GCH:" header
	 * lines.
	 */
	private static final String[] IS_PARSEABLE_CRITERIA = { 
		InstanceHPVGCParser.GCH, InstanceHPVGCParser.GC   
	};
	
	
	private static final Logger TRACE = LogFactory.getTrace(HPVGCParser.class);

	protected final String className = getClass().getName();
	/**
	 * Determines if the source supplied is indeed a parseable HP VGC file.
	 * A Source is parseable if it contains either of the 
	 * following substrings near its start:
	 * InstanceHPVGCParser.GCH, InstanceHPVGCParser.GC.
	 * @param Source source The source to be parsed
	 * @return boolean, true is parseable
	 * @throws GCAndMemoryVisualizerException thrown if a problem occurred accessing the source
	 */
	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
		TRACE.entering(this.className, "isParseableSource");
		// Only the region near the start is checked, so a file whose first GC line appears late is
		// rejected.
		boolean answer = source.containsWithinReasonableDistanceOfStart(IS_PARSEABLE_CRITERIA);
		TRACE.exiting(this.className, "isParseableSource");
		return answer;
	}

	/**
	 * Parses a Source using InstanceHPVGCParser
	 * @param Source the source to be parsed
	 * @param OutputProperties the output properties for the parse action
	 * @return the SourceData created or <code>null</code> if a problem occurred
	 * @throws GCAndMemoryVisualizerException thrown if a problem occurred
	 */
	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		TRACE.entering(this.className, "parse");
		// A new InstanceHPVGCParser per call keeps restart detection and size-swing state from
		// leaking between sources.
		SourceData sourceData = new InstanceHPVGCParser().parse(source, properties);
		TRACE.exiting(this.className, "parse");
		return sourceData;
	}
}
