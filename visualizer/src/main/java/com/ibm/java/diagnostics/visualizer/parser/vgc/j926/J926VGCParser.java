package com.ibm.java.diagnostics.visualizer.parser.vgc.j926;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

public class J926VGCParser implements VGCParser {

	private static final Logger TRACE = LogFactory.getTrace(J926VGCParser.class);
	/**
	 * This uses the runtime class, so a subclass traces under its own name.
	 */
	private final String className = this.getClass().getName();
	// These are the lines that indicate 926 verbose GC log
	protected static final String AF_START = "<af-start"; //$NON-NLS-1$
	protected static final String GC_OP = "<gc-op"; //$NON-NLS-1$
	protected static final String CYCLE_START = "<cycle-start"; //$NON-NLS-1$
	/**
	 * Any one of these markers close to the start is enough to accept a source in this log format.
	 */
	private static final String[] IS_PARSEABLE_CRITERIA_STRINGS = {AF_START, GC_OP, CYCLE_START};
	
	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "isParseableSource"); //$NON-NLS-1$
		// You can have different versions of this one line and be valid, so we have a basket
		// of possible lines.
		boolean answer =  source.containsWithinReasonableDistanceOfStart(IS_PARSEABLE_CRITERIA_STRINGS);
		TRACE.exiting(className, "isParseableSource"); //$NON-NLS-1$
		return answer;
	}

	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse"); //$NON-NLS-1$
		// Each call gets a new instance, so each source starts with fresh parser state.
		InstanceJ926VGCParser instanceJ926VGCParser = new InstanceJ926VGCParser();
		SourceData data = instanceJ926VGCParser.parse(source, properties);
		TRACE.exiting(className, "parse"); //$NON-NLS-1$
		return data;
	}

}
