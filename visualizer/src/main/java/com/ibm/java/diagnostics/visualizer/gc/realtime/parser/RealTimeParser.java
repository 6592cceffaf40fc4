package com.ibm.java.diagnostics.visualizer.gc.realtime.parser;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.sources.Source;

/**
 * The top level class to handle parsing of the verbose GC logs of Metronome VMs which the J9
 * parsers leave to the realtime parsers, and which are not in the "gc" element form of
 * RealTimeParserV2; they are read by the same element parsers.
 */
public class RealTimeParser extends RealTimeParserV2 {

	@Override
	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
		// A source is taken only when METRONOME_VERSION_SUFFIX is near its start and neither "gc"
		// element marker of RealTimeParserV2 is, so the two parsers never claim the same source.
		return source.containsWithinReasonableDistanceOfStart(METRONOME_VERSION_SUFFIX)
				&& !source.containsWithinReasonableDistanceOfStart(IS_PARSEABLE_CRITERIA);
	}
}
