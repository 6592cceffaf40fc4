package com.ibm.java.diagnostics.visualizer.gc.realtime.parser;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.gc.realtimeV2.parser.RealtimeLogParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParserPreferenceHelper;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

/**
 * The top level class to handle parsing of realtime verbose GC logs made of "gc" elements
 * (heartbeats, synchronous GCs, GC cycles and triggers).
 */
public class RealTimeParserV2 implements VGCParser {

	/**
	 * Either marker near the start is enough. RealTimeParser rejects any source that holds one of
	 * them.
	 */
	static final String[] IS_PARSEABLE_CRITERIA = { "<gc type=\"heartbeat\"", "<gc type=\"synchgc\"" }; //$NON-NLS-1$ //$NON-NLS-2$

	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
		return source.containsWithinReasonableDistanceOfStart(IS_PARSEABLE_CRITERIA);
	}

	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		// The interpolation preference is read again on every parse, so a changed preference
		// applies to the next source parsed.
		return RealtimeLogParser.parse(source, properties, new VGCParserPreferenceHelper().getInterpolateTimes());
	}
}
