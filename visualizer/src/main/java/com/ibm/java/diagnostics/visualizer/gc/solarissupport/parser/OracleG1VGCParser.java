package com.ibm.java.diagnostics.visualizer.gc.solarissupport.parser;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

/**
 * The top level class to handle parsing of HotSpot verbose GC logs of the G1 collector.
 */
public class OracleG1VGCParser extends HotSpotVGCParser {

	/**
	 * This is package-private because SunVGCParser reuses this same array as its excluding
	 * criteria. A phrase added here also changes what that parser excludes.
	 */
	static final String[] IS_PARSEABLE_CRITERIA = { "GC pause", "garbage-first heap", "G1 Evacuation Pause", "Using G1" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final String[] EXCLUDING_CRITERIA = {};

	protected String[] getParseableCriteria() {
		return IS_PARSEABLE_CRITERIA;
	}

	protected String[] getExcludingCriteria() {
		return EXCLUDING_CRITERIA;
	}

	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		return new InstanceOracleG1VGCParser().parse(source, properties);
	}
}
