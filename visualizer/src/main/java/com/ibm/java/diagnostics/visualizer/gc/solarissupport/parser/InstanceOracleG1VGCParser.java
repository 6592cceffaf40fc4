/*
 * Parses a plain-text G1 garbage-collection log into a SourceData for the visualizer. parse builds
 * the SourceData and an OracleDataManager, then passes each line in file order to handleLine.
 * handleLine first places the line on the x-axis from a datestamp or timestamp, then sends it by
 * substring tests to handlers for pauses, heap sizes, concurrent phases, remark, cleanup,
 * per-phase worker statistics, safepoints and allocation requests. The handlers record values
 * through addDataPoint under label keys. Timestamp state kept in fields carries from line to line,
 * so the order of the lines decides the x positions.
 */
package com.ibm.java.diagnostics.visualizer.gc.solarissupport.parser;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.solarissupport.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCPlainTextParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCReasons;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.j926.J926DateConverter;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstanceOracleG1VGCParser extends VGCPlainTextParser {
	/**
	 * Boolean.getBoolean is true only when the system property SHOW_HOTSPOT_UNKNOWN is set to
	 * "true", ignoring case. When it is true, lines that no branch of handleLine recognises are
	 * traced at severe level.
	 */
	private static final boolean	SHOW_HOTSPOT_UNKNOWN	= Boolean.getBoolean("SHOW_HOTSPOT_UNKNOWN");
	
	/**
	 * Several constants come in pairs, such as GC_PAUSE and GC_PAUSE2 or REMARK and REMARK2. The
	 * two members of a pair are two wordings of the same event, and handleLine tests for both of
	 * them.
	 */
	private static final String		GC_PAUSE		= "GC pause";
	private static final String		GC_PAUSE2 		= "Pause Young";
	private static final String		FULL_GC			= "Full GC";
	private static final String		FULL_GC2		= "Pause Full";
	private static final String		EDEN			= "Eden";
	private static final String		SURVIVORS 		= "Survivors";
	private static final String		HEAP			= "Heap";
	private static final String		CONCURRENT 		= "concurrent";
	private static final String		CONCURRENT2		= "Concurrent Cycle";
	private static final String 	CONC_MARK_END 	= "concurrent-mark-end";
	private static final String		CONC_COUNT_END = "concurrent-count-end";
	private static final String		CONC_CLEANUP_END = "concurrent-cleanup-end";
	private static final String		REMARK 			= "remark";
	private static final String		REMARK2 		= "Pause Remark";
	private static final String		CLEANUP 		= "cleanup";
	private static final String		CLEANUP2 		= "Pause Cleanup";	
	private static final String 	G1_YOUNG 		= "Young";
	private static final String		G1_FULL			= "Pause Full";
	/**
	 * Group 2 is the first decimal number that follows ", " and has a literal dot. For "...,
	 * 0.0123 secs]" it is "0.0123", and callers treat it as seconds and multiply by
	 * MILLISECONDS_PER_SECOND.
	 */
	private static final Pattern	CONCURRENT_TIME	= Pattern.compile("(\\,\\s)([0-9]*[\\.][0-9]*)");
	/**
	 * Matches used(capacity)->used(capacity), where each size carries a B, K, M or G suffix. For
	 * "2109M(2318336K)->0B(3424256K)" the groups are 2109M, 2318336K, 0B and 3424256K.
	 */
	private static final Pattern	HEAP_ELEMENT	= Pattern.compile("([0-9]*\\.*[0-9]*[BKMG])\\(([0-9]*\\.*[0-9]*[BKMG])\\)->([0-9]*\\.*[0-9]*[BKMG])\\(([0-9]*\\.*[0-9]*[BKMG])\\)");
	/**
	 * Matches the same shape without capacities, for example "288M->175M", which gives 288M and
	 * 175M.
	 */
	private static final Pattern	HEAP_SIZE_ELEMENT	= Pattern.compile("([0-9]*\\.*[0-9]*[BKMG])->([0-9]*\\.*[0-9]*[BKMG])");
	private static final Logger		TRACE			= LogFactory.getTrace(InstanceOracleG1VGCParser.class);
	private static final DataFactory	factory		= DataFactory.getFactory(CATEGORY);
	private static final Pattern TIMESTAMP_EXPRESSION = Pattern.compile("([0-9]*[\\.,][0-9][0-9][0-9]): \\[([A-z\\-]*)");
	/**
	 * Matches a four-digit year, month and day, a 'T', then hours, minutes, seconds and three
	 * fractional digits. The separator before the fraction can be any character, because the dot
	 * is not escaped.
	 */
	private static final Pattern DATESTAMP_EXPRESSION = Pattern.compile("([0-9][0-9][0-9][0-9]-[0-9][0-9]-[0-9][0-9]T[0-9][0-9]:[0-9][0-9]:[0-9][0-9].[0-9][0-9][0-9])");
	/**
	 * Group 1 is the pause in seconds and may use a comma as the decimal separator. For example ",
	 * 0,0215 secs]" gives "0,0215", which parsePauseExpressionMatch normalises.
	 */
	private static final Pattern PAUSE_EXPRESSION = Pattern.compile(", ([0-9]*[\\.,][0-9]*) secs\\]");
	private static final String VERSION = Messages.getString("SunVGCParser.sun.version");
	
	/**
	 * This pattern is used with matches(), so it must cover the whole line. Group 1 is the
	 * parallel time in milliseconds and group 2 is the number of GC workers.
	 */
	private static final Pattern PARALLEL_TIME = Pattern.compile(".*Parallel Time: ([0-9]*[\\.,][0-9]*) ms, GC Workers: ([0-9]+).*");
	/**
	 * The odd groups 1, 3, 5 and 7 hold the whole Min, Avg, Max and Diff values. The even groups
	 * are only the nested optional fractional parts and are never read.
	 */
	private static final Pattern MIN_AVG_MAX_DIFF = Pattern.compile(".*: Min: ([0-9,]+([\\.][0-9]*)?), Avg: ([0-9,]+([\\.][0-9]*)?), Max: ([0-9,]+([\\.][0-9]*)?), Diff: ([0-9,]+([\\.][0-9]*)?).*");
	/**
	 * This is the same as MIN_AVG_MAX_DIFF with a Sum value added, which is captured in group 9.
	 */
	private static final Pattern MIN_AVG_MAX_DIFF_SUM = Pattern.compile(".*: Min: ([0-9,]+([\\.][0-9]*)?), Avg: ([0-9,]+([\\.][0-9]*)?), Max: ([0-9,]+([\\.][0-9]*)?), Diff: ([0-9,]+([\\.][0-9]*)?), Sum: ([0-9,]+([\\.][0-9]*)?).*");
	/**
	 * Captures the number that sits between ": " and " ms". For "[Code Root Fixup: 0.1 ms]", group
	 * 1 is "0.1".
	 */
	private static final Pattern TIME_MS = Pattern.compile(".*: ([0-9,]+([\\.][0-9]*)?) ms.*");
	/**
	 * Both captured values are in seconds: the total time the threads were stopped, and the time
	 * spent stopping them.
	 */
	private static final Pattern SAFEPOINT_TIMES = Pattern.compile("stopped: ([0-9]*[\\.][0-9]*) seconds, Stopping threads took: ([0-9]*[\\.][0-9]*) seconds");
	private static final Pattern OBJECT_SIZES = Pattern.compile("allocation request: ([0-9]+) bytes");
	
	/**
	 * Starting at -1 means the first positive timestamp can never look like a restart, because any
	 * positive value is greater than -1.
	 */
	private double							lastTimestamp	= -1;
	/**
	 * This offset is added to every x value after a restart is detected, so the x-axis keeps
	 * moving forward.
	 */
	private double							restartTimestamp = 0;
	/** The collection ("GC(n)") of the last unified logging line that gave a timestamp */
	private String							lastCollection;
	private String							sourceName;
	/**
	 * Becomes true once any datestamp has been seen. From then on, handleTimestamp no longer tries
	 * relative timestamps.
	 */
	private boolean hasDatestamps = false;

	/**
	 * If an IOException occurs, the method logs the failing line and returns null instead of
	 * partial data. Any other exception thrown by the handlers propagates to the caller.
	 */
	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse");
		String line = null;
		sourceName = source.getName();
		
		try {
			// Initializing the SourceData.
			String variantIdentifier = source.getVariantIdentifier();
			sourceData = SOURCE_DATA_FACTORY.createSourceData(variantIdentifier);
			
			// The data manager must exist before the first line is read, because handleTimestamp
			// calls createXAxis and setX on it for every line.
			dataManager = new OracleDataManager(source, sourceData, properties);
			
			BufferedReader reader = source.getSafeBufferedStreamReader();

			line = reader.readLine();
			// Each line is handled on its own. The reader is passed along, but the handlers shown
			// here never read further lines from it.
			while (line != null) {
				handleLine(line, reader, properties);
				line = reader.readLine();
			}
			
			// This is the same message as the VERSION constant. It is stored once as an
			// unstructured version label after all lines have been parsed.
			String version = Messages.getString("SunVGCParser.sun.version");
			
			UnstructuredData versionData = factory.createUnstructuredData("VGCLabels.version", Messages.getString("VGCLabels.version"), version);
			addData(versionData);

            writeOutSourceData();
			
			// make sure pause times are empty arrays if there were no pause time data points
			dataManager.ensureExistanceOf("VGCLabels.pause.times.with.exclusive.access");
			dataManager.ensureExistanceOf("VGCLabels.stop.the.world");

			// complete runs last, after the pause series have been guaranteed to exist.
			dataManager.complete();
			
			reader.close();
		} catch (IOException e) {
			TRACE.warning(line);
			e.printStackTrace();
			TRACE.log(Level.WARNING, Messages.getString("SunVGCParser.caught.exception"), e);
			sourceData = null; // to guard against incomplete data etc.
		}
		TRACE.exiting(className, "parse");
		return sourceData;
	}

	/**
	 * The timestamp is handled before any branch, so every data point that this line adds is
	 * placed at this line's x position.
	 */
	private void handleLine(String line, BufferedReader reader, OutputProperties properties) throws GCAndMemoryVisualizerException {
		handleTimestamp(line, properties);

		// Branch order matters: a line is handled by the first test that matches only. Pause lines
		// are checked before "Eden", "concurrent", "remark" and "cleanup", so a pause line that
		// also names one of these is classified only as a pause. The "gc,start" line of unified
		// logging names a pause that its closing line (with the pause time) records.
		if ((line.contains(GC_PAUSE) || line.contains(FULL_GC) || line.contains(GC_PAUSE2) || line.contains(G1_FULL))
				&& !line.contains("[gc,start")) {
			extractGCType(line);

            // the rest of the line may contain stuff such as "(global)" so
            // extract it as entries may be in one of the following formats
            // "[GC <gc_reason> <heap details> , <pause> secs]";
            // " (initial-mark) [AbortRemark: 1920K]"
            // " (young), [Eden: 320K->32K...", where gc pause details are on
            // next line.
        } else if ((line.startsWith(", ") || line.startsWith(" (")) && line.endsWith(" secs]")) {
			// A continuation line that ends in " secs]" records its pause in both the
			// exclusive-access series and the stop-the-world series. No scope or reason is
			// recorded on this branch.
			Matcher expression = PAUSE_EXPRESSION.matcher(line);
			boolean hasPause = expression.find();
			if (hasPause) {
				double pauseTime = parsePauseExpressionMatch(expression);
				addPauseTime(pauseTime);
				addStopTheWorldPauseTime(pauseTime);
			}
		}
		
		else if(line.contains(EDEN)) {
			handleHeapElements(line);
		}
		
		else if(line.contains(CONCURRENT) || (line.contains(CONCURRENT2) && line.endsWith("ms"))) {
			handleConcurrentElements(line);
		}
		
		else if (line.contains(REMARK) || line.contains(REMARK2)) {
			handleRemark(line);
		}
		
		else if (line.contains(CLEANUP) || line.contains(CLEANUP2)) {
			handleCleanup(line);
		}
		else if (line.contains("[Parallel Time")) {
			Matcher m = PARALLEL_TIME.matcher(line);
			if (m.matches()) {
				// A decimal comma is turned into a dot before parsing. For example, "12,5" becomes
				// 12.5.
				String parallelTime = m.group(1).replace(',', '.');
				String workers = m.group(2);
				addDataPoint("VGCLabels.paralleltime", Double.parseDouble(parallelTime));
				addDataPoint("VGCLabels.paralleltime.threads", Integer.parseInt(workers));
			}
		}
		else if (line.contains("[GC Worker Start")) {
			// matches() needs the whole line to fit the pattern, and lines that do not fit are
			// dropped without a trace. The trailing ".*" also lets a line that has a Sum field
			// match, but only four values are recorded here.
			Matcher m = MIN_AVG_MAX_DIFF.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				
				addDataPoint("VGCLabels.g1.gcworkerstart_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.gcworkerstart_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.gcworkerstart_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.gcworkerstart_diff", Double.parseDouble(diff));
			}
		}
		else if (line.contains("[Ext Root Scanning")) {
			// This block and the per-phase blocks below all follow one scheme: the Min, Avg, Max,
			// Diff and Sum values are taken from the odd groups 1, 3, 5, 7 and 9 and stored under
			// a label prefix for the phase. A value containing a comma makes Double.parseDouble
			// throw NumberFormatException.
			Matcher m = MIN_AVG_MAX_DIFF_SUM.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				String sum = m.group(9);
				
				addDataPoint("VGCLabels.g1.extrootscanning_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.extrootscanning_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.extrootscanning_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.extrootscanning_diff", Double.parseDouble(diff));
				addDataPoint("VGCLabels.g1.extrootscanning_sum", Double.parseDouble(sum));
			}
		}
		else if (line.contains("[Update RS")) {
			// This has the same five-value layout as Ext Root Scanning, stored under the
			// updaterememberedset prefix.
			Matcher m = MIN_AVG_MAX_DIFF_SUM.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				String sum = m.group(9);
				
				addDataPoint("VGCLabels.g1.updaterememberedset_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.updaterememberedset_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.updaterememberedset_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.updaterememberedset_diff", Double.parseDouble(diff));
				addDataPoint("VGCLabels.g1.updaterememberedset_sum", Double.parseDouble(sum));
			}
		}
		else if (line.contains("[Processed Buffers")) {
			// These values are buffer counts rather than milliseconds, but they are parsed and
			// stored as doubles in the same way.
			Matcher m = MIN_AVG_MAX_DIFF_SUM.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				String sum = m.group(9);
				
				addDataPoint("VGCLabels.g1.processedbuffers_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.processedbuffers_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.processedbuffers_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.processedbuffers_diff", Double.parseDouble(diff));
				addDataPoint("VGCLabels.g1.processedbuffers_sum", Double.parseDouble(sum));
			}
		}
		else if (line.contains("[Scan RS")) {
			// This has the same five-value layout, stored under the scanrememberedset prefix.
			Matcher m = MIN_AVG_MAX_DIFF_SUM.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				String sum = m.group(9);
				
				addDataPoint("VGCLabels.g1.scanrememberedset_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.scanrememberedset_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.scanrememberedset_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.scanrememberedset_diff", Double.parseDouble(diff));
				addDataPoint("VGCLabels.g1.scanrememberedset_sum", Double.parseDouble(sum));
			}
		}
		else if (line.contains("[Code Root Scanning")) {
			// This has the same five-value layout, stored under the coderootscanning prefix.
			Matcher m = MIN_AVG_MAX_DIFF_SUM.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				String sum = m.group(9);
				
				addDataPoint("VGCLabels.g1.coderootscanning_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.coderootscanning_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.coderootscanning_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.coderootscanning_diff", Double.parseDouble(diff));
				addDataPoint("VGCLabels.g1.coderootscanning_sum", Double.parseDouble(sum));
			}
		}
		else if (line.contains("[Object Copy")) {
			// This has the same five-value layout, stored under the objectcopy prefix.
			Matcher m = MIN_AVG_MAX_DIFF_SUM.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				String sum = m.group(9);
				
				addDataPoint("VGCLabels.g1.objectcopy_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.objectcopy_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.objectcopy_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.objectcopy_diff", Double.parseDouble(diff));
				addDataPoint("VGCLabels.g1.objectcopy_sum", Double.parseDouble(sum));
			}
		}
		else if (line.contains("[Termination (ms)")) {
			Matcher m = MIN_AVG_MAX_DIFF_SUM.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				String sum = m.group(9);
				
				addDataPoint("VGCLabels.g1.termination_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.termination_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.termination_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.termination_diff", Double.parseDouble(diff));
				addDataPoint("VGCLabels.g1.termination_sum", Double.parseDouble(sum));
			}
		}
		else if (line.contains("[Termination Attempts")) {
			// Attempt counts are stored under their own prefix, apart from the termination times.
			Matcher m = MIN_AVG_MAX_DIFF_SUM.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				String sum = m.group(9);
				
				addDataPoint("VGCLabels.g1.terminationattempts_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.terminationattempts_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.terminationattempts_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.terminationattempts_diff", Double.parseDouble(diff));
				addDataPoint("VGCLabels.g1.terminationattempts_sum", Double.parseDouble(sum));
			}
		}
		else if (line.contains("[GC Worker Other")) {
			// This has the same five-value layout, stored under the gcworkerother prefix.
			Matcher m = MIN_AVG_MAX_DIFF_SUM.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				String sum = m.group(9);
				
				addDataPoint("VGCLabels.g1.gcworkerother_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.gcworkerother_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.gcworkerother_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.gcworkerother_diff", Double.parseDouble(diff));
				addDataPoint("VGCLabels.g1.gcworkerother_sum", Double.parseDouble(sum));
			}
		}
		else if (line.contains("[GC Worker Total")) {
			// This has the same five-value layout, stored under the gcworkertotal prefix.
			Matcher m = MIN_AVG_MAX_DIFF_SUM.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				String sum = m.group(9);
				
				addDataPoint("VGCLabels.g1.gcworkertotal_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.gcworkertotal_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.gcworkertotal_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.gcworkertotal_diff", Double.parseDouble(diff));
				addDataPoint("VGCLabels.g1.gcworkertotal_sum", Double.parseDouble(sum));
			}
		}
		else if (line.contains("[GC Worker End")) {
			// Like GC Worker Start, this uses the four-value pattern, so no Sum is recorded.
			Matcher m = MIN_AVG_MAX_DIFF.matcher(line);
			if (m.matches()) {
				String min = m.group(1);
				String avg = m.group(3);
				String max = m.group(5);
				String diff = m.group(7);
				
				addDataPoint("VGCLabels.g1.gcworkerend_min", Double.parseDouble(min));
				addDataPoint("VGCLabels.g1.gcworkerend_avg", Double.parseDouble(avg));
				addDataPoint("VGCLabels.g1.gcworkerend_max", Double.parseDouble(max));
				addDataPoint("VGCLabels.g1.gcworkerend_diff", Double.parseDouble(diff));
			}
		}
		else if (line.contains("[Code Root Fixup")) {
			// The single-value phases from here on all use TIME_MS with matches(). Each one
			// records one millisecond value under its own label.
			Matcher m = TIME_MS.matcher(line);
			if (m.matches()) {
				String time = m.group(1);
				
				addDataPoint("VGCLabels.g1.coderootfixup", Double.parseDouble(time));
			}
		}
		else if (line.contains("[Code Root Purge")) {
			Matcher m = TIME_MS.matcher(line);
			if (m.matches()) {
				String time = m.group(1);
				
				addDataPoint("VGCLabels.g1.coderootpurge", Double.parseDouble(time));
			}
		}
		else if (line.contains("[Clear CT")) {
			Matcher m = TIME_MS.matcher(line);
			if (m.matches()) {
				String time = m.group(1);
				
				addDataPoint("VGCLabels.g1.clearct", Double.parseDouble(time));
			}
		}
		else if (line.contains("[Other: ")) {
			// The trailing space in "[Other: " is part of the test, so only lines with that exact
			// text reach this branch.
			Matcher m = TIME_MS.matcher(line);
			if (m.matches()) {
				String time = m.group(1);
				
				addDataPoint("VGCLabels.g1.other", Double.parseDouble(time));
			}
		}
		else if (line.contains("[Choose CSet")) {
			Matcher m = TIME_MS.matcher(line);
			if (m.matches()) {
				String time = m.group(1);
				
				addDataPoint("VGCLabels.g1.choosecset", Double.parseDouble(time));
			}
		}
		else if (line.contains("[Ref Proc")) {
			Matcher m = TIME_MS.matcher(line);
			if (m.matches()) {
				String time = m.group(1);
				
				addDataPoint("VGCLabels.g1.refproc", Double.parseDouble(time));
			}
		}
		else if (line.contains("[Ref Enq")) {
			Matcher m = TIME_MS.matcher(line);
			if (m.matches()) {
				String time = m.group(1);
				
				addDataPoint("VGCLabels.g1.refenq", Double.parseDouble(time));
			}
		}
		else if (line.contains("[Redirty Cards")) {
			Matcher m = TIME_MS.matcher(line);
			if (m.matches()) {
				String time = m.group(1);
				
				addDataPoint("VGCLabels.g1.redirtycards", Double.parseDouble(time));
			}
		}
		else if (line.contains("[Humongous Register")) {
			Matcher m = TIME_MS.matcher(line);
			if (m.matches()) {
				String time = m.group(1);
				
				addDataPoint("VGCLabels.g1.humongousregister", Double.parseDouble(time));
			}
		}
		else if (line.contains("[Humongous Reclaim")) {
			Matcher m = TIME_MS.matcher(line);
			if (m.matches()) {
				String time = m.group(1);
				
				addDataPoint("VGCLabels.g1.humongousreclaim", Double.parseDouble(time));
			}
		}
		else if (line.contains("[Free CSet")) {
			Matcher m = TIME_MS.matcher(line);
			if (m.matches()) {
				String time = m.group(1);
				
				addDataPoint("VGCLabels.g1.freecset", Double.parseDouble(time));
			}
		}
		else if (line.contains("Total time for which application threads were stopped")) {
			// find() searches anywhere in the line. Both values are seconds multiplied by
			// MILLISECONDS_PER_SECOND. For example, "stopped: 0.0012 seconds, Stopping threads
			// took: 0.0001 seconds" gives 0.0012 and 0.0001 before scaling.
			Matcher expression = SAFEPOINT_TIMES.matcher(line);
			boolean hasSafepointTimes = expression.find();
			if (hasSafepointTimes) {
				String time1 = expression.group(1);
				String time2 = expression.group(2);
				
				addDataPoint("OracleVGCLabels.safepoint.totaltime", Double.parseDouble(time1) * MILLISECONDS_PER_SECOND);
				addDataPoint("OracleVGCLabels.safepoint.preptime", Double.parseDouble(time2) * MILLISECONDS_PER_SECOND);
			}
		} else if (line.contains("allocation request: ")) {
			checkForAllocationRequest(line);
		} else if (!line.contains("[info][gc] Using") && !line.endsWith("Concurrent Cycle") && SHOW_HOTSPOT_UNKNOWN) {
			TRACE.severe(new StringBuilder("Unknown line: ").append(line).toString());
		}
	}

	private void checkForAllocationRequest(String line) {
		/* Extracts the allocation request size, e.g. from
         * [GC Global allocation request: 16 bytes; allocated/total 2321878/3072000 objects; 0 extra bytes; free memory: 5852136/50329600; total memory: 50329600; maximum memory: 3221225472]
		 */
		Matcher expression = OBJECT_SIZES.matcher(line);
		// Sizes are parsed as int, so a request above Integer.MAX_VALUE bytes throws
		// NumberFormatException. parse does not catch that exception. A size of zero is not
		// recorded.
		boolean hasObjectSizes = expression.find();
		if (hasObjectSizes) {
			String allocationRequestStr = expression.group(1);
			int allocationRequest = Integer.parseInt(allocationRequestStr);
			if (allocationRequest > 0) {
				addDataPoint("VGCLabels.request.sizes.which.triggered.failures", allocationRequest);
				// A humongous request is recorded twice: once in the request-size series and once
				// in the humongous series.
				if (line.contains("humongous")) {
					addDataPoint("OracleVGCLabels.humongousallocation", allocationRequest);
				}
			}
		}
	}

	/**
	 * The remark is first read as seconds after ", ". If that fails, it falls back to
	 * HotSpotVGCParser.tryFindPauseInMilliseconds, where -1 means no pause was found. Only on that
	 * fallback are heap sizes also read from the same line.
	 */
	private void handleRemark(String line) {
		Matcher expression = CONCURRENT_TIME.matcher(line);
		boolean hasMarkTime = expression.find();
		if (hasMarkTime) {
			String time = expression.group(2);
			addConcurrentRemark(Double.parseDouble(time) * MILLISECONDS_PER_SECOND);
		} else {
			double pauseTime = HotSpotVGCParser.tryFindPauseInMilliseconds(line);
			if (pauseTime != -1) {
				addConcurrentRemark(pauseTime);
				searchForHeapElements2(line);
			}
		}
	}
	
	/**
	 * A remark adds a scope point, a pause in both the exclusive-access and mark-time series, and
	 * a stop-the-world point.
	 */
	private void addConcurrentRemark(double pauseTime) {
 		addDataPoint("VGCLabels.gc.scopes", VGCGCScopes.CONCURRENT_REMARK_INT);
 		addPauseTime(pauseTime, "VGCLabels.mark.times");
		addStopTheWorldPauseTime(pauseTime);
	}
	
	private void addPauseTime(double pauseTime) {
		addPauseTime(pauseTime, null);
	}

    /**
     * Every pause goes into the exclusive-access series. When a subtype label is given, the same
     * value is also added there, so the overload taking one argument records only the general
     * series.
     */
    private void addPauseTime(double pauseTime, String subtype) {
        addDataPoint("VGCLabels.pause.times.with.exclusive.access", pauseTime);
        if (subtype != null) {
            addDataPoint(subtype, pauseTime);
        }
    }

	/**
	 * This mirrors handleRemark: seconds after ", " first, then the millisecond fallback, which
	 * also reads heap sizes.
	 */
	private void handleCleanup(String line) {
		Matcher expression = CONCURRENT_TIME.matcher(line);
		boolean hasCleanupTime = expression.find();
		if (hasCleanupTime) {
			String time = expression.group(2);
			addConcurrentCleanup(Double.parseDouble(time) * MILLISECONDS_PER_SECOND);
		} else {
			double pauseTime = HotSpotVGCParser.tryFindPauseInMilliseconds(line);
			if (pauseTime != -1) {
				addConcurrentCleanup(pauseTime);
				searchForHeapElements2(line);
			}
		}
	}
	
	/**
	 * A cleanup adds a scope point, a pause under the cleanup label and a stop-the-world point.
	 */
	private void addConcurrentCleanup(double pauseTime) {
		addDataPoint("VGCLabels.gc.scopes", VGCGCScopes.CONCURRENT_CLEANUP_INT);
		addPauseTime(pauseTime, "OracleVGCLabels.cleanup.time");
		addStopTheWorldPauseTime(pauseTime);
	}

	/**
	 * The three kinds of concurrent line are recorded differently. Mark end and "Concurrent Cycle"
	 * go only to the concurrent mark-time series and are not counted as a pause or as
	 * stop-the-world. Count end is added as a pause with its own label but not as stop-the-world.
	 * Cleanup end goes through addConcurrentCleanup, which records both.
	 */
	private void handleConcurrentElements(String line) {
		if (line.contains(CONC_MARK_END) || line.contains(CONCURRENT2)) {
			Matcher expression = CONCURRENT_TIME.matcher(line);
			boolean hasMarkTime = expression.find();
			if (hasMarkTime) {
				String stamp = expression.group(2);
				addConcurrentMarkTime(Double.parseDouble(stamp) * MILLISECONDS_PER_SECOND);
			} else {
				double pauseTime = HotSpotVGCParser.tryFindPauseInMilliseconds(line);
				if (pauseTime != -1) {
					addConcurrentMarkTime(pauseTime);
					searchForHeapElements2(line);
				}
			}
			
			// This runs for every mark-end or cycle line, whether or not a time was found, because
			// such a line may also report an allocation request.
			checkForAllocationRequest(line);
		} else if (line.contains(CONC_COUNT_END)) {
			Matcher expression = CONCURRENT_TIME.matcher(line);
			boolean hasCountTime = expression.find();
			if (hasCountTime) {
				String stamp = expression.group(2);
				
				// Despite its name, this value is a duration in milliseconds, not an x-axis
				// position.
				double timestamp = Double.parseDouble(stamp) * MILLISECONDS_PER_SECOND;
				addPauseTime(timestamp, "OracleVGCLabels.count.time");
			}
		} else if (line.contains(CONC_CLEANUP_END)) {
			Matcher expression = CONCURRENT_TIME.matcher(line);
			boolean hasCleanupTime = expression.find();
			if (hasCleanupTime) {
				String stamp = expression.group(2);
				addConcurrentCleanup(Double.parseDouble(stamp) * MILLISECONDS_PER_SECOND);
			}
		}
	}
	
	/**
	 * Each mark time also adds a scope point and a gc-reason point with the CON reason.
	 */
	private void addConcurrentMarkTime(double pauseTime) {
		addDataPoint("VGCLabels.gc.scopes", VGCGCScopes.CONCURRENT_MARK_INT);
		addDataPoint("OracleVGCLabels.concurrent.mark.time", pauseTime);
		addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.CON_INT);
	}
	
	/**
	 * The scope is chosen by the first test that matches: "partial" first, then "Young" or
	 * "young", then a full collection. A full collection gets the SYS reason when the line names
	 * System.gc(); otherwise it gets FULL. If no test matches, no scope is recorded, but the pause
	 * is still recorded.
	 */
	private void extractGCType(String line) {
		if (line.contains("partial")) {
			addDataPoint("VGCLabels.gc.scopes", VGCGCScopes.G1_PARTIAL_INT);
		} else if (line.contains(G1_YOUNG) || line.contains("young")) {
			addDataPoint("VGCLabels.gc.scopes", VGCGCScopes.YOUNG_INT);
			addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.AF_INT);
		} else if (line.contains(FULL_GC) || line.contains(FULL_GC2)) {
			addDataPoint("VGCLabels.gc.scopes", VGCGCScopes.FULL_GC_INT);
			if (line.contains("System.gc()")) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.SYS_INT);
			} else {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.FULL_INT);
			}
        }
		
		// The seconds format ", n secs]" is tried first. If it is absent, the millisecond format
		// is tried, and on success the line's "before->after(size)" heap values are read too.
		Matcher expression = PAUSE_EXPRESSION.matcher(line);
		boolean hasPause = expression.find();
		if (hasPause) {
			double pauseTime = parsePauseExpressionMatch(expression);
			addPauseTime(pauseTime);
			addStopTheWorldPauseTime(pauseTime);
		} else { // try the other pause format if present
			double pauseTime = HotSpotVGCParser.tryFindPauseInMilliseconds(line);
			if (pauseTime != -1) {
				addPauseTime(pauseTime);
				addStopTheWorldPauseTime(pauseTime);
				searchForHeapElements2(line);
			}
		}
	}

    /**
     * The decimal comma is normalised before parsing and the result is scaled to milliseconds. For
     * example, "0,0215" becomes "0.0215", which is then multiplied by MILLISECONDS_PER_SECOND.
     */
    private double parsePauseExpressionMatch(Matcher expression) {
        String pauseString = expression.group(1);
        pauseString = pauseString.replace(',', '.'); // accommodate decimals written with a comma
        double pauseTime = Double.parseDouble(pauseString) * MILLISECONDS_PER_SECOND;
        return pauseTime;
    }

    private void addStopTheWorldPauseTime(double pauseTime) {
		addDataPoint("VGCLabels.stop.the.world", pauseTime);
	}

    /**
     * A datestamp always wins over a relative timestamp. Once a datestamp has been seen, lines
     * without one do not move the x position. A value of zero or less counts as no stamp. When a
     * relative timestamp drops, the earlier timestamp becomes the restart offset: with
     * lastTimestamp 500.0 and a new value 2.0, restartTimestamp becomes 500.0 and x is set to
     * 502.0.
     */
    private void handleTimestamp(String line, OutputProperties properties) {
        double timestamp = extractDatestamp(line);
        if (timestamp > 0) {
            hasDatestamps = true;
            dataManager.createXAxis(true);
        } else if (!hasDatestamps) {
            // not datestamp and haven't seen one in the past, try timestamp
            HotSpotVGCParser.TimestampResult result = HotSpotVGCParser.extractTimestamp(line, lastCollection);
            timestamp = result.Timestamp;
            if (result.hasResult()) {
                lastCollection = result.getCollection();
            }
            if (timestamp > 0) {
                dataManager.createXAxis(false);
                if (timestamp < lastTimestamp) {
                    this.logRestart();
                    restartTimestamp = lastTimestamp;
                    lastTimestamp = timestamp;
                }
            }
        }

		if (timestamp > 0) {
			dataManager.setX(timestamp + restartTimestamp);
			lastTimestamp = timestamp;
		}
	}

    /**
     * Returns -1 when the line has no datestamp. Otherwise it returns J926DateConverter.parseDate
     * of the first matching text.
     */
    private double extractDatestamp(String line) {
        Matcher expression = DATESTAMP_EXPRESSION.matcher(line);
        boolean hasDatestamp = expression.find();
        double timestamp = -1;
        if (hasDatestamp) {
            String stamp = expression.group(1);
            timestamp = J926DateConverter.parseDate(stamp);
        }
        return timestamp;
    }

	/**
	 * The line is cut at "Survivors" and then at "Heap" so that each pattern sees its own section.
	 * If "Survivors" is missing, the total heap values are skipped as well. A section found at
	 * index 0 is also ignored, because the tests require found > 0.
	 */
	private void handleHeapElements(String line) {
	    //Example:
	    //[Eden: 2109M(2318336K)->0B(3424256K) Survivors: 288M->175M Heap: 2443M(28784384K)->347M(28784384K)] 
    	String partLine = null;
    	int found = -1;
    	
    	createEdenDataPoints(line);
    	
    	found = line.indexOf(SURVIVORS);
    	if(found > 0) {
    		partLine = line.substring(found);
    		createSurvivorDataPoints(partLine);
    		
    		found = partLine.indexOf(HEAP);
    		if(found > 0) {
    			partLine = partLine.substring(found);
    			createHeapDataPoints(partLine);
			}
    	}
	}

	private void createEdenDataPoints(String line) {		
		//EDEN
		Matcher heapMatcher = HEAP_ELEMENT.matcher(line);
		boolean hasEdenSizes = heapMatcher.find();
		if (hasEdenSizes) {
			String usedEdenBefore = heapMatcher.group(1);
			String edenSizeBefore = heapMatcher.group(2);
			String usedEdenAfter = heapMatcher.group(3);
			
			addDataPoint("OracleVGCLabels.used.eden.before", HotSpotVGCParser.calculateHeapValueInBytes(usedEdenBefore), currentComment);
			addDataPoint("OracleVGCLabels.eden.size.before", HotSpotVGCParser.calculateHeapValueInBytes(edenSizeBefore), currentComment);
			addDataPoint("OracleVGCLabels.used.eden.after", HotSpotVGCParser.calculateHeapValueInBytes(usedEdenAfter), currentComment);
		}
	}
	
	
	/**
	 * Survivor sizes have no capacities. In the example, "288M->175M" gives 288M before and 175M
	 * after.
	 */
	private void createSurvivorDataPoints(String line) {
		
		Matcher heapMatcher = HEAP_SIZE_ELEMENT.matcher(line);
		boolean hasSurvivorSizes = heapMatcher.find();
		if (hasSurvivorSizes) {
			String survivorSizeBefore = heapMatcher.group(1);
			String survivorSizeAfter = heapMatcher.group(2);
			
			addDataPoint("OracleVGCLabels.used.survivor.before", HotSpotVGCParser.calculateHeapValueInBytes(survivorSizeBefore), currentComment);
			addDataPoint("OracleVGCLabels.used.survivor.after", HotSpotVGCParser.calculateHeapValueInBytes(survivorSizeAfter), currentComment);
		}
	}

	private void createHeapDataPoints(String line) {
		//HEAP
		Matcher heapMatcher = HEAP_ELEMENT.matcher(line);
		// If the Heap section has no used(capacity)->used(capacity) pair, nothing is recorded. In
		// the example, the four values are 2443M, 28784384K, 347M and 28784384K.
		if (!heapMatcher.find()) {
			return;
		}
		String usedHeapBefore = heapMatcher.group(1);
		String heapSizeBefore = heapMatcher.group(2);
		String usedHeapAfter = heapMatcher.group(3);
		String heapSizeAfter = heapMatcher.group(4);

		addDataPoint("OracleVGCLabels.used.heap.before", HotSpotVGCParser.calculateHeapValueInBytes(usedHeapBefore), currentComment);
		addDataPoint("OracleVGCLabels.heap.size.before", HotSpotVGCParser.calculateHeapValueInBytes(heapSizeBefore), currentComment);
		addDataPoint("OracleVGCLabels.used.heap.after", HotSpotVGCParser.calculateHeapValueInBytes(usedHeapAfter), currentComment);
		addDataPoint("OracleVGCLabels.heap.size.after", HotSpotVGCParser.calculateHeapValueInBytes(heapSizeAfter), currentComment);
	}

	/**
	 * This handles the one-line "before->after(size)" form matched by
	 * HotSpotVGCParser.HEAP_ELEMENT2. In the example, that gives 972M used before, 299M used after
	 * and 1024M total after. No size-before point is added, and no comment is attached.
	 */
	private void searchForHeapElements2(String line) {
	    /*
	    Example line
	    "01-06-2016 19:43:16.359556: [GC pause (young) 972M->299M(1024M), 0.9682655 secs]"
	     */
		Matcher heapMatcher = HotSpotVGCParser.HEAP_ELEMENT2.matcher(line);
		if (heapMatcher.find()) {
			String usedHeapBefore = heapMatcher.group(1);
			String usedHeapAfter = heapMatcher.group(2);
			String heapSizeAfter = heapMatcher.group(3);
			
			addDataPoint("OracleVGCLabels.used.heap.before", HotSpotVGCParser.calculateHeapValueInBytes(usedHeapBefore));
			addDataPoint("OracleVGCLabels.used.heap.after", HotSpotVGCParser.calculateHeapValueInBytes(usedHeapAfter));
			addDataPoint("OracleVGCLabels.heap.size.after", HotSpotVGCParser.calculateHeapValueInBytes(heapSizeAfter));
		}
	}
	
	/**
	 * Stores the version label at the VARIANT level of the source data, using the VERSION message.
	 */
	protected void addVersion() {
		UnstructuredData versionData = factory.createUnstructuredData("VGCLabels.version", Messages.getString("VGCLabels.version"), VERSION);
		sourceData.addData(versionData, DataLevel.VARIANT);
	}
	
	@Override
	protected boolean isTimeStampRelative() {
		return false;
	}

	/**
	 * Returns the name captured at the start of parse, so it is null until parse has been called.
	 */
	protected String getSourceName() {
		return sourceName;
	}
}
