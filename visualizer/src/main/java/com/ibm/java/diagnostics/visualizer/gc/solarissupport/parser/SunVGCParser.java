package com.ibm.java.diagnostics.visualizer.gc.solarissupport.parser;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

/**
 * The top level class to handle parsing of HotSpot verbose GC logs of the serial, parallel and CMS
 * collectors.
 */
public class SunVGCParser extends HotSpotVGCParser {

	private static final String[] IS_PARSEABLE_CRITERIA = { "[GC", "[Full GC", "Pause Young", "Pause Full" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * This is the same array object as the G1 parser's parseable criteria, so the G1 markers
	 * cannot drift apart between the two parsers.
	 */
	private static final String[] EXCLUDING_CRITERIA = OracleG1VGCParser.IS_PARSEABLE_CRITERIA;

	protected String[] getParseableCriteria() {
		return IS_PARSEABLE_CRITERIA;
	}

	protected String[] getExcludingCriteria() {
		return EXCLUDING_CRITERIA;
	}

	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		// Each call parses with a new InstanceSunVGCParser, so this object keeps no state between
		// sources.
		return new InstanceSunVGCParser().parse(source, properties);
	}
}
