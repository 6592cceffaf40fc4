package com.ibm.java.diagnostics.visualizer.parser.vgc.j9;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

/**
 * @see VGCParser
 */
public class J950VGCParser implements VGCParser{
	
	private static final Logger TRACE = LogFactory.getTrace(J950VGCParser.class);
	private final String className = getClass().getName();

	/*
	 * Tags that identify a parseable source
	 */
	protected static final String AF_OPEN = "<af"; //$NON-NLS-1$
	protected static final String CON_OPEN = "<con"; //$NON-NLS-1$
	/**
	 * The trailing space means a "<sys" tag followed by attributes is sought, not longer names
	 * beginning with those letters.
	 */
	protected static final String SYS_OPEN = "<sys "; //$NON-NLS-1$
	
	private static final String[] IS_PARSEABLE_CRITERIA_STRINGS = new String[]{
		AF_OPEN, CON_OPEN, SYS_OPEN
	};

	/**
	 * Checks whether the start of the source contains the characters that start the AF tag  
	 * or the characters that start the CON tag or the characters that start the SYS tag.
	 * @see Source
	 * @see #parse(Source, OutputProperties)
	 */
	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "isParseableSource"); //$NON-NLS-1$
		boolean answer = source.containsWithinReasonableDistanceOfStart(IS_PARSEABLE_CRITERIA_STRINGS);
		TRACE.exiting(className, "isParseableSource"); //$NON-NLS-1$
		return answer;
	}

	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse"); //$NON-NLS-1$
		// A fresh InstanceJ950VGCParser is made for every call. This class keeps no per-source
		// state, so one instance can parse many sources.
		SourceData data = new InstanceJ950VGCParser().parse(source, properties);
		TRACE.exiting(className, "parse"); //$NON-NLS-1$
		return data;
	}
}
