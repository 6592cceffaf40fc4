/*
 * Parses a plain-text garbage collection log whose records look like "[GC ...]", "[Full GC ...]",
 * generation entries such as PSYoungGen or ParOldGen, CMS phase lines, unified-logging "Pause"
 * lines and heap-at-GC blocks, and turns it into chart series and tables in a SourceData. parse()
 * reads the source one line at a time and passes each line to handleLine, which runs a fixed chain
 * of extractors. The timestamp extractor goes first: it picks the x axis on the first stamp it
 * sees (a datestamp axis, a relative-timestamp axis, or a GC-number axis when no stamp exists) and
 * sets the current position. The heap, reason, pause, CMS and heap-detail extractors then add
 * points at that position. State carried across lines includes a stack that links a bare collector
 * name to heap figures on a later line, before-GC heap details queued until the matching after
 * block, and per-JVM-instance heap layouts that are split whenever a timestamp signals a restart.
 */
package com.ibm.java.diagnostics.visualizer.gc.solarissupport.parser;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.StructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.axes.XAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.solarissupport.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCDataManager;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCPlainTextParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCReasons;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.j926.J926DateConverter;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parser for a verbose gc file for a specific instance
 */
public class InstanceSunVGCParser extends VGCPlainTextParser {
	/**
	 * Message pattern for the key of each JVM instance in the heap details table; parse() and
	 * logRestart() format it with an instance number.
	 */
	private static final String JVM_INSTANCE = Messages
			.getString("InstanceSunVGCParser.jvm.instance"); //$NON-NLS-1$
	/**
	 * Keys used inside each generation's and space's detail map; each holds one of the hex
	 * addresses taken from a heap-at-GC line.
	 */
	private static final String HEAPORSPACEMAX = Messages
			.getString("InstanceSunVGCParser.heap.or.space.max"); //$NON-NLS-1$
	private static final String HEAPORSPACETOP = Messages
			.getString("InstanceSunVGCParser.heap.or.space.top"); //$NON-NLS-1$
	private static final String HEAPORSPACEBOTTOM = Messages
			.getString("InstanceSunVGCParser.heap.or.space.bottom"); //$NON-NLS-1$
	/**
	 * Relative timestamps whose remaining text starts with this prefix are CMS phase lines, which
	 * extractTimeTimestamp places without changing nesting or the GC count.
	 */
	private static final String CMS_TYPE_PREFIX = "CMS-"; //$NON-NLS-1$
	private static final String RESTART_EXPLANATION = Messages
			.getString("InstanceSunVGCParser.restarts.explanation"); //$NON-NLS-1$;
	
	/**
	 * Scope codes written to the scopes series: a line with tenured or permanent figures counts as
	 * global, and a line with only nursery figures counts as scavenger.
	 */
	private static final int NURSERY_NAME_TO_INT = VGCGCScopes.nameToInt("scavenger"); //$NON-NLS-1$
	
	private static final int GLOBAL_NAME_TO_INT = VGCGCScopes.nameToInt("global"); //$NON-NLS-1$
	
	private static final String GC_STRING = "GC"; //$NON-NLS-1$
	private static final String FULL_GC = "Full GC"; //$NON-NLS-1$;
	
	/**
	 * KB_PER_BYTE is 1/1024, so the extractors that divide by it multiply by 1024: "39560K"
	 * becomes 39560 / (1/1024) = 40509440 bytes.
	 */
	private static final double BYTES_PER_KB = 1024;
	
	private static final double KB_PER_BYTE = 1 / BYTES_PER_KB;
	
	private static final double SECONDS_TO_MILLISECONDS = 1000;
	
	private static final Logger TRACE = LogFactory
			.getTrace(InstanceSunVGCParser.class);

	private static final DataFactory factory = DataFactory
			.getFactory(CATEGORY);

	private static final XAxis GC_NUMBER_AXIS = factory.createXAxis(
			"VGCAxes.gc.number", VGCAxes.GC_NUMBER, VGCAxes.NUMBER); //$NON-NLS-1$

	/**
	 * Matches the date and time part of an ISO-style stamp such as 2008-06-19T16:42:42.979; the
	 * zone offset that follows is not part of the match.
	 */
	private static final Pattern DATESTAMP_EXPRESSION = Pattern
			.compile("([0-9][0-9][0-9][0-9]-[0-9][0-9]-[0-9][0-9]" + //$NON-NLS-1$
					"T[0-9][0-9]:[0-9][0-9]:[0-9][0-9].[0-9][0-9][0-9])"); //$NON-NLS-1$

	/**
	 * Group 1 accepts either '.' or ',' as the decimal separator, so ", 0,0293177 secs]" is read
	 * as 0.0293177 once the comma is replaced.
	 */
	private static final Pattern PAUSE_EXPRESSION = Pattern
			.compile(", ([0-9]*[\\.,][0-9]*) secs\\]"); //$NON-NLS-1$

	/**
	 * Groups 1 to 3 are the before, after and total sizes in K. HEAP_ELEMENT also needs a trailing
	 * ',' or ']', which the generation patterns rely on.
	 */
	private static final String HEAP_ELEMENT_LESS_COMMA = "([0-9][0-9]*)K->([0-9][0-9]*)K\\(([0-9][0-9]*)K\\)"; //$NON-NLS-1$

	private static final String HEAP_ELEMENT = HEAP_ELEMENT_LESS_COMMA+"[,\\]]"; //$NON-NLS-1$

	/**
	 * The "[^:] " prefix stops a match right after a colon. On "[PSYoungGen:
	 * 39560K->6584K(228352K)] 39560K->6584K(243776K), ..." it skips the nursery figures and takes
	 * the "] 39560K->6584K(243776K)" whole-heap figures.
	 */
	private static final Pattern FLAT_HEAP_EXPRESSION = Pattern
			.compile("[^:] "+HEAP_ELEMENT_LESS_COMMA); //$NON-NLS-1$

	private static final String NURSERIES = "PSYoungGen|ParNew|DefNew"; //$NON-NLS-1$

	private static final String TENUREDS = "PSOldGen|Tenured|ParOldGen"; //$NON-NLS-1$

	private static final String CMS = "CMS"; //$NON-NLS-1$

	/**
	 * Finds "[GC" or "[Full GC" anywhere in a line; group 1 tells handleLine which of the two it
	 * is.
	 */
	private static final Pattern GCS_EXPRESSION = Pattern.compile("\\[(" + GC_STRING + //$NON-NLS-1$
			"|"+FULL_GC+")"); //$NON-NLS-1$

	/**
	 * Used with matches() against a collector name popped from lastSeenHeap to decide whether
	 * orphaned figures belong to the whole heap.
	 */
	private static final Pattern GCS_PATTERN = Pattern.compile(GC_STRING
			+ "|" + FULL_GC); //$NON-NLS-1$

	private static final Pattern NURSERY_PATTERN = Pattern.compile(NURSERIES);

	private static final Pattern TENURED_PATTERN = Pattern.compile(TENUREDS);

	/**
	 * TIMES_PATTERN is applied with matches(), so the leading and trailing ".*" let the Times
	 * block sit anywhere in the line.
	 */
	private static final String TIMES = ".*\\[Times: user=([0-9][0-9]*\\.[0-9][0-9]*)" + //$NON-NLS-1$
			" sys=([0-9][0-9]*\\.[0-9][0-9]*), real=([0-9][0-9]*\\.[0-9][0-9]*) secs\\].*"; //$NON-NLS-1$

	private static final Pattern TIMES_PATTERN = Pattern.compile(TIMES);
	
	/**
	 * Each header pattern joins two forms of the heap-at-GC header, "(full n)" and lowercase "gc",
	 * with '|'. extractHeapConfig only uses the match itself, never its groups.
	 */
	private static final String PRINT_HEAP_AT_GC_TYPE1_BEFORE_HEADER = ".*Heap before GC invocations=([0-9]+) \\(full ([0-9]+)\\):"; //$NON-NLS-1$

	private static final String PRINT_HEAP_AT_GC_TYPE2_BEFORE_HEADER = ".*Heap before gc invocations=([0-9]+):"; //$NON-NLS-1$

	private static final String PRINT_HEAP_AT_GC_BEFORE_HEADER = PRINT_HEAP_AT_GC_TYPE1_BEFORE_HEADER+"|"+PRINT_HEAP_AT_GC_TYPE2_BEFORE_HEADER; //$NON-NLS-1$

	private static final Pattern PRINT_HEAP_AT_GC_BEFORE_HEADER_PATTERN = Pattern.compile(PRINT_HEAP_AT_GC_BEFORE_HEADER);

	private static final String PRINT_HEAP_AT_GC_TYPE1_AFTER_HEADER = ".*Heap after GC invocations=([0-9]+) \\(full ([0-9]+)\\):"; //$NON-NLS-1$

	private static final String PRINT_HEAP_AT_GC_TYPE2_AFTER_HEADER = ".*Heap after gc invocations=([0-9]+):"; //$NON-NLS-1$

	private static final String PRINT_HEAP_AT_GC_AFTER_HEADER = PRINT_HEAP_AT_GC_TYPE1_AFTER_HEADER+"|"+PRINT_HEAP_AT_GC_TYPE2_AFTER_HEADER; //$NON-NLS-1$

	private static final Pattern PRINT_HEAP_AT_GC_AFTER_HEADER_PATTERN = Pattern.compile(PRINT_HEAP_AT_GC_AFTER_HEADER);

	/**
	 * Group 1 is the generation name (the text before "total"), groups 2 and 3 are its total and
	 * used K, and groups 4 to 6 are stored as bottom, top and max.
	 */
	private static final String PRINT_HEAP_AT_GC_GENERATION_INFO = "(.*)total ([0-9]+)K, used ([0-9]+)K \\[(0x[0-9a-f]+)," +  //$NON-NLS-1$
			" *(0x[0-9a-f]+)," +  //$NON-NLS-1$
			" *(0x[0-9a-f]+)\\)"; //$NON-NLS-1$

	private static final Pattern PRINT_HEAP_AT_GC_GENERATION_INFO_PATTERN = Pattern.compile(PRINT_HEAP_AT_GC_GENERATION_INFO);

	/**
	 * Group 1 is the space name ending in "space", group 2 its size in K, group 3 its percent
	 * used, and groups 4 to 6 three addresses. Group 8 holds an optional fourth address, which
	 * extractHeapConfig then stores as max in place of group 6.
	 */
	private static final String PRINT_HEAP_AT_GC_SPACE_INFO = "(.*space) ([0-9]+)K, +([0-9]+)% used \\[(0x[0-9a-f]+), *(0x[0-9a-f]+), *(0x[0-9a-f]+)(\\)|, *(0x[0-9a-f]+)\\))"; //$NON-NLS-1$
 
	private static final Pattern PRINT_HEAP_AT_GC_SPACE_INFO_PATTERN = Pattern.compile(PRINT_HEAP_AT_GC_SPACE_INFO);

	/**
	 * Message patterns that are formatted with a generation or space name to build the names of
	 * the dynamic heap-detail fields.
	 */
	private static final String USED_MESSAGE = Messages
			.getString("SunVGCParser.amount.used");					 //$NON-NLS-1$
	
	private static final String SIZE_MESSAGE = Messages
			.getString("SunVGCParser.total.size");					 //$NON-NLS-1$

	private static final String BEFORE_MESSAGE = Messages
			.getString("SunVGCParser.before.collection");					 //$NON-NLS-1$

	private static final String AFTER_MESSAGE = Messages
			.getString("SunVGCParser.after.collection");					 //$NON-NLS-1$

	/**
	 * The leading greedy ".*" makes group 1 the rightmost bracketed collector name on the line
	 * that fits the pattern. extractLastSeenHeap pushes that name for a later line's figures.
	 */
	private static final Pattern ORPHANED_HEAPPREFIX = Pattern
			.compile(".*\\[(" + GC_STRING + "|" + FULL_GC + //$NON-NLS-1$
					"|" + NURSERIES + "|" + TENUREDS + //$NON-NLS-1$
					"|" + CMS + "):* *([^0-9]|$)"); //$NON-NLS-1$

	/**
	 * Anchored at the start of the line: only a line that begins with optional colons, one space
	 * and a before->after(total) triple counts as orphaned heap figures.
	 */
	private static final Pattern ORPHANED_HEAP_EXPRESSION = Pattern
			.compile("^:* "+HEAP_ELEMENT_LESS_COMMA); //$NON-NLS-1$

	private static final Pattern NURSERY_HEAP_EXPRESSION = Pattern
			.compile("(" + NURSERIES + "): "+HEAP_ELEMENT); //$NON-NLS-1$ //$NON-NLS-2$

	private static final Pattern TENURED_HEAP_EXPRESSION = Pattern
			.compile("(" + TENUREDS + "): " + HEAP_ELEMENT); //$NON-NLS-1$ //$NON-NLS-2$

	private static final Pattern PERMANENT_HEAP_EXPRESSION = Pattern
			.compile("(PSPermGen|Perm |Perm): "+HEAP_ELEMENT); //$NON-NLS-1$

	/**
	 * Only a Full GC record followed by "(System)" is classed as system-requested.
	 */
	private static final Pattern SYSTEM_GC_EXPRESSION = Pattern
			.compile("\\[" + FULL_GC + " \\(System\\)"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * The '.' in the group is unescaped, so it matches any single character, including a ','
	 * separator, which extractExclusiveAccessPause then turns into '.'.
	 */
	private static final Pattern EXCLUSIVE_ACCESS_PAUSE_PATTERN = Pattern.compile("Total time for which application threads were stopped: ([0-9]*.[0-9]*) seconds"); //$NON-NLS-1$
	
	/**
	 * Collector openings counted on the GC-number axis when a log has no timestamps; only
	 * "Tenured" is listed from the tenured names.
	 */
	private static final Pattern NESTED_GC_PATTERN = Pattern
	.compile("\\[(" + GC_STRING + "|" + FULL_GC + //$NON-NLS-1$
			"|" + NURSERIES + "|Tenured)"); //$NON-NLS-1$ //$NON-NLS-2$
	
	private final static String VERSION = Messages
			.getString("SunVGCParser.sun.version"); //$NON-NLS-1$

	/*
	 * For output like: [CMS-initial-mark: 7326K(227328K)] 7334K(229888K),
	 * 0.0234880 secs
	 * where the used and total sizes of the CMS generation are captured
	 */
	private static final Pattern CMS_INITIAL_MARK_PATTERN = Pattern.compile(".*CMS-initial-mark: ([0-9]+)K\\(([0-9]+)K\\).*"); //$NON-NLS-1$
	
	/*
	 * For output like: [CMS-concurrent-mark: 3.124/3.141 secs] 
	 * where the first quantity is CPU time and the second wall clock time
	 */
	private static final Pattern CMS_MARK_PATTERN = Pattern.compile(".*CMS-concurrent-mark: ([0-9]+\\.[0-9]+)/([0-9]+\\.[0-9]+) secs.*"); //$NON-NLS-1$

	private static final Pattern CMS_PRECLEAN_PATTERN = Pattern.compile(".*CMS-concurrent-preclean: ([0-9]+\\.[0-9]+)/([0-9]+\\.[0-9]+) secs.*"); //$NON-NLS-1$

	private static final Pattern CMS_REMARK_PATTERN = Pattern.compile(".*CMS-remark: ([0-9]+)K\\(([0-9]+)K\\).*"); //$NON-NLS-1$

	private static final Pattern CMS_SWEEP_PATTERN = Pattern.compile(".*CMS-concurrent-sweep: ([0-9]+\\.[0-9]+)/([0-9]+\\.[0-9]+) secs.*"); //$NON-NLS-1$

	private static final Pattern CMS_RESET_PATTERN = Pattern.compile(".*CMS-concurrent-reset: ([0-9]+\\.[0-9]+)/([0-9]+\\.[0-9]+) secs.*"); //$NON-NLS-1$

	private static final Pattern CMS_ABORTABLE_PRECLEAN_PATTERN = Pattern.compile(".*CMS-concurrent-abortable-preclean: ([0-9]+\\.[0-9]+)/([0-9]+\\.[0-9]+) secs.*"); //$NON-NLS-1$

	/**
	 * Data manager whose x axis starts as null, so the parser can choose later between a timestamp
	 * or datestamp axis (createXAxis) and a GC-number axis (createNumberAxis). Until one exists
	 * getXAxis returns null, which many extractors test before they add points.
	 */
	private class SunDataManager extends VGCDataManager {
		public SunDataManager(Source source, SourceData data,
				OutputProperties properties) {
			super(source, data, properties);
			this.xAxis = null;
		}

		private void createNumberAxis() {
			this.xAxis = GC_NUMBER_AXIS.createDataAxis(source,properties); 
		}

		private XDataAxis getXAxis() {
			return xAxis;
		}

	};

	/**
	 * Built at most once, on the first timestamp that looks like a restart.
	 */
	private UnstructuredData restartWarning;

	/**
	 * Added to each new timestamp in the restart tests that compare it with previousTimestamp; the
	 * value -1 selects a nesting reset.
	 */
	private double runningTimestamp = 0;
	
	/**
	 * The collection ("GC(n)") of the last unified logging line that gave a timestamp: its other
	 * lines stay on its x position, so the sequence advances once per collection.
	 */
	private String lastCollection;

	/**
	 * Set once a non-CMS relative timestamp is read; together with hasDatestamps it stops the
	 * GC-number fallback for the rest of the file.
	 */
	private boolean hasTimestamps;

	/**
	 * Once set, extractTimeTimestamp reads only datestamps and stops passing the rest of the line
	 * back for more timestamps.
	 */
	private boolean hasDatestamps;

	/**
	 * Set when a GC-number axis is created; it turns off timestamp extraction so the two kinds of
	 * axis are never mixed.
	 */
	private boolean neverUsingTimestamps = false;
	
	/**
	 * Set by the first nursery match and never cleared; tenured, permanent and scope extraction
	 * run only after it is set.
	 */
	private boolean hasGenerations;
	
	/**
	 * Collector names waiting for their figures: extractLastSeenHeap pushes, and
	 * extractOrphanedHeap pops the most recent one when a line starts with a bare heap triple.
	 */
	private Stack<String> lastSeenHeap = new Stack<String>();

	/**
	 * Starts true, so heap-detail lines seen before any header are queued as "before" values.
	 */
	private boolean beforeGCInvocation = true;

	/**
	 * Name from the last generation line; space lines are attached to and prefixed with it, and
	 * they are ignored while it is null.
	 */
	private String currentGeneration = null;
	
	/**
	 * Names of dynamic fields already created, so findOrCreateBytesField creates each field only
	 * once.
	 */
	private Set<String> heapDetailsFields = new HashSet<String>();
	
	/**
	 * Before-GC heap-detail values keyed by their formatted field name. A second value under the
	 * same name replaces the first, and all are flushed when the after block arrives.
	 */
	private Map<String, Double> queuedPoints = new HashMap<String, Double>();
	
	private Map<String, String> queuedComments = new HashMap<String, String>();
	
	/**
	 * Generation name to a detail map holding address strings plus one nested map per space; a
	 * TreeMap keeps generations sorted by name.
	 */
	private Map<String, Map<String, Object>> currentHeapDetails = new TreeMap<String, Map<String, Object>>();

	private StructuredDataBuilder allHeapDetails = factory
			.createStructuredData("InstanceSunVGCParser.heap.details", //$NON-NLS-1$
					Messages.getString("InstanceSunVGCParser.heap.details")); //$NON-NLS-1$

	/**
	 * The same object as the inherited dataManager, held with its concrete type so its private
	 * axis methods can be reached.
	 */
	private SunDataManager sunManager;
	
	private String sourceName;

	public SourceData parse(Source source, OutputProperties properties)
			throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse"); //$NON-NLS-1$
		
		// Read once per parse, so a change to the preference takes effect on the next parse.
		filterSystemGCs = PLUGIN_PREFERENCES.getFilterSystemGCs();
		
		sourceName = source.getName();

		String line = null;
		try {
			String variantIdentifier = source.getVariantIdentifier();
			sourceData = SOURCE_DATA_FACTORY
					.createSourceData(variantIdentifier);
			// Both fields must point to the same manager: inherited code uses dataManager, while
			// this class uses sunManager for axis handling.
			sunManager = new SunDataManager(source, sourceData, properties);
			dataManager = sunManager;

			BufferedReader reader = source.getSafeBufferedStreamReader();
			line = reader.readLine();
			while (line != null) {
				// Lines are handled strictly in file order, because axis position, nesting, the
				// heap-name stack and the queued before values all carry over from one line to the
				// next.
				handleLine(line, reader, properties);

				line = reader.readLine();
			}

			writeOutSourceData();
			
			// The last instance is never closed by a restart, so its details are filed here. With
			// getRestartCount() returning 2, the key is JVM_INSTANCE formatted with 3.
			if (!currentHeapDetails.isEmpty()) {
				allHeapDetails.put(MessageFormat.format(JVM_INSTANCE,
						Integer.valueOf(getRestartCount() + 1)),
						currentHeapDetails);
			}
			
			if (!allHeapDetails.isEmpty()) {
				sourceData.addData(allHeapDetails, DataLevel.VARIANT);
			}

			// Makes sure the scopes and reasons series exist even when no line supplied a value
			// for them.
			dataManager.ensureExistanceOf("VGCLabels.gc.scopes"); //$NON-NLS-1$
			
			dataManager.ensureExistanceOf("VGCLabels.gc.reasons"); //$NON-NLS-1$

			dataManager.complete();

			reader.close();
		} catch (IOException e) {
			TRACE.warning(line);
			e.printStackTrace();
			TRACE.log(Level.WARNING, Messages
					.getString("SunVGCParser.caught.exception"), e); //$NON-NLS-1$

			sourceData = null;
		}

		TRACE.exiting(className, "parse"); //$NON-NLS-1$
		return sourceData;
	}

	private void handleLine(String line, BufferedReader reader, OutputProperties properties) throws GCAndMemoryVisualizerException {

		// Runs first so that every point this line adds lands at the x position its timestamp,
		// datestamp or GC count sets.
		extractTimestamp(line, properties);
		
		try {
			Matcher gcMatcher = GCS_EXPRESSION.matcher(line);
			boolean isGCOrFullGC = gcMatcher.find();
						
			// Reason and Times values are read only on lines that open a "[GC" or "[Full GC"
			// record.
			if (isGCOrFullGC) {
				boolean isFullGC = FULL_GC.equals(gcMatcher.group(1));
				extractReason(line, isFullGC);
				extractTimes(line);
			}
			// The orphaned figures are checked before extractLastSeenHeap runs, so a name pushed
			// on this line is matched against later lines, not this one.
			extractOrphanedHeap(line);
			extractHeap(line);
			boolean hasNursery = extractNurseryHeap(line);
			// Generation figures and scope are read only once some line has shown a nursery entry.
			if (hasGenerations) {
				boolean hasTenured = extractTenuredHeap(line);
				boolean hasPermanent = extractPermanentHeap(line);
				extractScope(hasNursery, hasTenured, hasPermanent);
			}
			extractLastSeenHeap(line);
			// The safepoint "Total time ... stopped" pause is read only on lines that are not GC
			// records.
			if (!isGCOrFullGC) {
				extractExclusiveAccessPause(line);
			}
			extractHeapConfig(line);
			extractCMSInfo(line);
			extractPause(line);
		} catch (ArrayIndexOutOfBoundsException e) {
			TRACE.warning(line+e.toString());
		}
	}

	private void extractLastSeenHeap(String line) {
		Matcher matcher = ORPHANED_HEAPPREFIX.matcher(line);
		if (matcher.find()) {
			lastSeenHeap.push(matcher.group(1));
		}
	}

	private void extractScope(boolean hasNursery, boolean hasTenured,
			boolean hasPermanent) {
		// Tenured or permanent figures make the collection global; a line with only nursery
		// figures is a scavenge; a line with neither adds no scope point.
		if (hasTenured || hasPermanent)
			addDataPoint("VGCLabels.gc.scopes", GLOBAL_NAME_TO_INT); //$NON-NLS-1$
		else if (hasNursery) {
			addDataPoint("VGCLabels.gc.scopes", NURSERY_NAME_TO_INT); //$NON-NLS-1$
		}
	}

	private void extractPause(String line) {
		Matcher expression = PAUSE_EXPRESSION.matcher(line);
		boolean hasPause = expression.find();
		if (hasPause) {
			String pauseString = expression.group(1);
			pauseString = pauseString.replace(',', '.');
			double pause = Double.parseDouble(pauseString);
			pause *= SECONDS_TO_MILLISECONDS;
			// Without an axis the pause is dropped and the remaining text is not scanned for more
			// pauses.
			if (sunManager.getXAxis() != null) {
				if (!sunManager.getXAxis().isNested())
					addDataPoint("VGCLabels.pause.times.without.exclusive.access", (pause)); //$NON-NLS-1$
				
				if (TRACE.isLoggable(Level.FINER)) {
					TRACE.finer("Decrementing nest depth " //$NON-NLS-1$
									+ " since there is a pause in line " //$NON-NLS-1$
									+ line);
				}
				// rollXForward is called once for every pause on the line. On "[ParOldGen: ... ,
				// 0.0302613 secs] ... , 0.0309268 secs]" the first match is handled, then the text
				// from the match start plus 9 characters ("13 secs] ...") is scanned again and the
				// second pause is found.
				sunManager.getXAxis().rollXForward();
				String newLine = line.substring(expression.start()
						+ pauseString.length());
				extractPause(newLine);
			}
		} else {
			// If there is no ", n secs]" pause, the "Pause ... n.nnnms" line of unified logging is
			// tried (its phase lines also end in ms but are no pauses). A result of -1.0 means
			// none was found, and a "Pause Full" line is then recorded as a full collection, or as a
			// system one when System.gc() asked for it.
			double pause = line.contains("Pause") ? HotSpotVGCParser.tryFindPauseInMilliseconds(line) : -1.0; //$NON-NLS-1$
			if (pause != -1.0) {
				addDataPoint("VGCLabels.pause.times.with.exclusive.access", (pause)); //$NON-NLS-1$
				if (line.contains("Pause Full (System.gc())")) //$NON-NLS-1$
					addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.SYS_INT); //$NON-NLS-1$
				else if (line.contains("Pause Full")) //$NON-NLS-1$
					addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.FULL_INT); //$NON-NLS-1$
				else
					addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.AF_INT); //$NON-NLS-1$
				
				// The heap triple on the same unified "Pause" line is converted with
				// calculateHeapValueInBytes and recorded as whole-heap figures.
				searchForHeapElements2(line);
			}
		}
	}

	
	/*
	 * 
	 * For lines like:
	 * [Full GC 131072K->6368K(2033920K), 0.2861243 secs] 
	 */
	
	private void searchForHeapElements2(String line) {
		// Only the first triple that HEAP_ELEMENT2 finds on the line is used.
		Matcher heapMatcher = HotSpotVGCParser.HEAP_ELEMENT2.matcher(line);
		if (heapMatcher.find()) {
			String usedHeapBefore = heapMatcher.group(1);
			String usedHeapAfter = heapMatcher.group(2);
			String heapSizeAfter = heapMatcher.group(3);

			addFlatHeapPoints(HotSpotVGCParser.calculateHeapValueInBytes(usedHeapBefore), 
					HotSpotVGCParser.calculateHeapValueInBytes(usedHeapAfter), 
					HotSpotVGCParser.calculateHeapValueInBytes(heapSizeAfter));
		}
	}

	private void extractExclusiveAccessPause(String line) {
		Matcher exclusiveAccessPauseMatcher = EXCLUSIVE_ACCESS_PAUSE_PATTERN.matcher(line);
		boolean hasExclusiveAccessPause = exclusiveAccessPauseMatcher.find();
		if (hasExclusiveAccessPause) {
			String pauseString = exclusiveAccessPauseMatcher.group(1);
			pauseString = pauseString.replace(',', '.');
			double pause = Double.parseDouble(pauseString);
			pause *= SECONDS_TO_MILLISECONDS;
			// Outside nesting the axis is stepped back before the point is added and always
			// stepped forward after it, so the rollXForward call is made even when nested.
			if (sunManager.getXAxis() != null) {
				if (!sunManager.getXAxis().isNested())
					sunManager.getXAxis().rollXBackwards();
				
				addDataPoint("VGCLabels.pause.times.with.exclusive.access", (pause)); //$NON-NLS-1$
				
				sunManager.getXAxis().rollXForward();
			}
		}
	}

	/*
	 * 
	 * For lines like:
	 * [GC
	 * [1835K->695K(2048K), 0.0011518 secs] 0.035: [Times: user=0.00 sys=0.00, real=0.00 secs] 
	 * OR
	 * [GC
	 * [1836K->696K(13056K), 0.0011518 secs][Times: user=0.00 sys=0.00, real=0.00 secs]
	 * 
	 */
	
	private void extractOrphanedHeap(String line) {
		// Nothing is read unless a collector name is waiting on the stack.
		if (!lastSeenHeap.isEmpty()) {
			Matcher heapMatcher = ORPHANED_HEAP_EXPRESSION.matcher(line);
			boolean hasHeap = heapMatcher.find();
			if (hasHeap) {
				// The name is popped only when figures are found, and it picks the series: "GC" or
				// "Full GC" go to the whole heap, nursery names to the nursery, tenured names to
				// the tenured series. Any other name, such as "CMS", is popped and its figures are
				// dropped.
				String heapName = lastSeenHeap.pop();
				String beforeString = heapMatcher.group(1);
				String afterString = heapMatcher.group(2);
				String totalString = heapMatcher.group(3);
				// Converts K to bytes: 1835K becomes 1879040 bytes.
				double before = Double.parseDouble(beforeString)
						/ KB_PER_BYTE;
				double after = Double
						.parseDouble(afterString)
						/ KB_PER_BYTE;
				double total = Double.parseDouble(totalString)
						/ KB_PER_BYTE;

				Matcher flatMatcher = GCS_PATTERN.matcher(heapName);
				if (flatMatcher.matches()) {
					addFlatHeapPoints(before, after, total);
				} else {
					Matcher nurseryMatcher = NURSERY_PATTERN
							.matcher(heapName);
					if (nurseryMatcher.matches()) {
						addNurseryPoints(before, after, total);
					} else {
						Matcher tenuredMatcher = TENURED_PATTERN
								.matcher(heapName);
						if (tenuredMatcher.matches()) {
							addTenuredPoints(before, after, total);
						}
					}
				}
			}
		}
	}

	/*
	 * 
	 * For lines like:
	 * [GC 
	 * [1835K->695K(2048K), 0.0011518 secs] 
	 */
	
	private void extractHeap(String line) {
		Matcher heapMatcher = FLAT_HEAP_EXPRESSION.matcher(line);
		boolean hasHeap = heapMatcher.find();
		// Only the first flat triple on the line is used.
		if (hasHeap) {
			String beforeString = heapMatcher.group(1);
			String afterString = heapMatcher.group(2);
			String totalString = heapMatcher.group(3);
			double before = Double.parseDouble(beforeString)
					/ KB_PER_BYTE;
			double after = Double.parseDouble(afterString)
					/ KB_PER_BYTE;
			double total = Double.parseDouble(totalString) / KB_PER_BYTE;

			addFlatHeapPoints(before, after, total);
		}
	}

	private void addFlatHeapPoints(double before, double after, double total) {
		// Points are added only once an axis exists.
		if (sunManager.getXAxis() != null) {
			addDataPoint("VGCLabels.live.normal.heap.before.gc", (before)); //$NON-NLS-1$
			addDataPoint("VGCLabels.live.normal.heap.after.gc", (after)); //$NON-NLS-1$
			// The total before GC is the size last recorded in "VGCLabels.flat.heap.size", or this
			// line's total for the first collection. A first total of 2048K gives a before value
			// of 2097152; a later 13056K then gives 2097152 as the before value and 13369344 as
			// the new size.
			if (sunManager.fieldHasValues("VGCLabels.flat.heap.size")) { //$NON-NLS-1$
				addDataPoint("VGCLabels.total.flat.heap.before.gc", (sunManager //$NON-NLS-1$
						.getLastValue("VGCLabels.flat.heap.size"))); //$NON-NLS-1$
			} else {
				addDataPoint("VGCLabels.total.flat.heap.before.gc", (total)); //$NON-NLS-1$
			}
			addDataPoint("VGCLabels.flat.heap.size", (total)); //$NON-NLS-1$
		}
	}

	/*
	 * 
	 * For lines like:
	 * [PSYoungGen: 39560K->6584K(228352K)] 39560K->6584K(243776K), 0.0293177 secs] [Times: user=0.11 sys=0.01, real=0.03 secs] 
	 */
	
	private boolean extractNurseryHeap(String line) {
		boolean thisLineHasNursery = false;
		Matcher heapMatcher = NURSERY_HEAP_EXPRESSION.matcher(line);
		boolean hasHeap = heapMatcher.find();
		if (hasHeap) {
			hasGenerations = true;
			thisLineHasNursery = true;
			// Group 1 is the collector name, so the before, after and total figures sit in groups
			// 2 to 4.
			String beforeString = heapMatcher.group(2);
			String afterString = heapMatcher.group(3);
			String totalString = heapMatcher.group(4);
			double before = Double.parseDouble(beforeString)
					/ (KB_PER_BYTE);
			double after = Double.parseDouble(afterString)
					/ (KB_PER_BYTE);
			double total = Double.parseDouble(totalString)
					/ (KB_PER_BYTE);
			addNurseryPoints(before, after, total);
		}
		return thisLineHasNursery;
	}

	/**
	 * Unlike addFlatHeapPoints this does not test for an axis first. The before-GC size comes from
	 * the last nursery size when there is one, as in the flat case.
	 */
	private void addNurseryPoints(double before, double after, double total) {
		addDataPoint("VGCLabels.live.nursery.heap.before.gc", (before)); //$NON-NLS-1$
		addDataPoint("VGCLabels.live.nursery.heap.after.gc", (after)); //$NON-NLS-1$
		if (sunManager.fieldHasValues("VGCLabels.nursery.size")) { //$NON-NLS-1$
			addDataPoint("VGCLabels.nursery.size.before", (sunManager //$NON-NLS-1$
					.getLastValue("VGCLabels.nursery.size"))); //$NON-NLS-1$
		} else {
			addDataPoint("VGCLabels.nursery.size.before", (total)); //$NON-NLS-1$
		}
		addDataPoint("VGCLabels.nursery.size", (total)); //$NON-NLS-1$
	}

	/*
	 * 
	 * For lines like:
	 * [GC-1006.025: [ParOldGen: 55172K->55575K(68288K), 0.0302613 secs] 61530K->55689K(95232K), 0.0309268 secs] [Times: user=0.31 sys=0.01, real=0.31 secs] 
	 */
	
	private boolean extractTenuredHeap(String line) {
		boolean thisLineHasTenured = false;
		Matcher heapMatcher = TENURED_HEAP_EXPRESSION.matcher(line);
		boolean hasHeap = heapMatcher.find();
		if (hasHeap) {
			thisLineHasTenured = true;
			String beforeString = heapMatcher.group(2);
			String afterString = heapMatcher.group(3);
			String totalString = heapMatcher.group(4);
			double before = Double.parseDouble(beforeString)
					/ (KB_PER_BYTE);
			double after = Double.parseDouble(afterString)
					/ (KB_PER_BYTE);
			double total = Double.parseDouble(totalString)
					/ (KB_PER_BYTE);
			addTenuredPoints(before, after, total);
		}
		return thisLineHasTenured;
	}

	/**
	 * Tenured figures have no separate before-GC size series; only the current size is recorded.
	 */
	private void addTenuredPoints(double before, double after, double total) {
		addDataPoint("VGCLabels.live.tenured.heap.before.gc", (before)); //$NON-NLS-1$
		addDataPoint("VGCLabels.live.tenured.heap.after.gc", (after)); //$NON-NLS-1$
		addDataPoint("VGCLabels.tenured.heap.size", (total)); //$NON-NLS-1$
	}

	/*
	 * 
	 * For lines like:
	 * 	[GC-1006.055: [Perm: 57699K->57699K(421888K)]
	 */
	
	private boolean extractPermanentHeap(String line) {
		boolean thisLineHasPermanent = false;
		Matcher heapMatcher = PERMANENT_HEAP_EXPRESSION.matcher(line);
		boolean hasHeap = heapMatcher.find();
		if (hasHeap) {
			thisLineHasPermanent = true;
			String beforeString = heapMatcher.group(2);
			String afterString = heapMatcher.group(3);
			String totalString = heapMatcher.group(4);
			double before = Double.parseDouble(beforeString)
					/ (KB_PER_BYTE);
			double after = Double.parseDouble(afterString)
					/ (KB_PER_BYTE);
			double total = Double.parseDouble(totalString)
					/ (KB_PER_BYTE);
			addDataPoint("VGCLabels.live.permanent.heap.before.gc", (before)); //$NON-NLS-1$
			addDataPoint("VGCLabels.live.permanent.heap.after.gc", (after)); //$NON-NLS-1$
			addDataPoint("VGCLabels.permanent.heap.size", (total)); //$NON-NLS-1$
		}
		return thisLineHasPermanent;
	}

	private void extractReason(String line, boolean isFullGC) {
		int reason;
		if (isFullGC) {
			Matcher systemGCMatcher = SYSTEM_GC_EXPRESSION
					.matcher(line);
			// Sets the inherited isSys flag as well as choosing the reason, and only Full GC
			// records update that flag.
			isSys = systemGCMatcher.find();
			if (isSys)
				reason = VGCGCReasons.SYS_INT;
			else
				reason = VGCGCReasons.FULL_INT;
		} else {
			reason = VGCGCReasons.AF_INT;
		}
		addDataPoint("VGCLabels.gc.reasons", reason); //$NON-NLS-1$
	}

	/*
	 * For lines like:
	 * 0.035: [GC
	 */

	private void extractTimestamp(String line, OutputProperties properties) throws GCAndMemoryVisualizerException {
		String newLine = null;
		// A matched stamp returns the rest of the line, which the recursion below scans again, so
		// several stamps or nested records on one line are each handled.
		if (!neverUsingTimestamps)
			newLine = extractTimeTimestamp(line, properties);
		
		// Only attempt to determine the GC number if there is certainly no timestamp
		if (!hasTimestamps && !hasDatestamps)
			newLine = extractGCNumber(line, properties);
		
		if (newLine != null) {
			extractTimestamp(newLine, properties);
		}
	}

	/*
	 * For lines like:
	 * [GC 
	 * [1835K->695K(2048K), 0.0011518 secs] 
	 */
	
	private String extractGCNumber(String line, OutputProperties properties)
	throws GCAndMemoryVisualizerException {
		String newLine = null;
		Matcher nestedGCMatcher = NESTED_GC_PATTERN.matcher(line);
		if (nestedGCMatcher.find()) {
			// The first nested record in a file without stamps creates the GC-number axis and
			// turns off timestamp extraction for good.
			if (sunManager.getXAxis() == null) {
				neverUsingTimestamps = true;
				sunManager.createNumberAxis();
				sunManager.getXAxis().rollXForward();
			}
			int secondIndex = nestedGCMatcher.end();
			// Only the text after the matched opening goes back to extractTimestamp, so each
			// nested "[GC", nursery or "[Tenured" on the line is visited once.
			newLine = line.substring(secondIndex);
			sunManager.getXAxis().rollXBackwards();
			if (TRACE.isLoggable(Level.FINER)) {
				TRACE.finer("Incrementing nest depth since there is a GC " //$NON-NLS-1$
								+ "in line " + line); //$NON-NLS-1$
			}
			// Tested on the text passed in, which on a recursive pass is the remainder of the
			// line, not the whole line.
			boolean isTopLevelElement = GCS_EXPRESSION.matcher(line).find();
			if (sunManager.getXAxis().isNested() && !isTopLevelElement)
				// Undo the increment for all but the top level element
				currentGCNumber--;
			setCurrentTimestamp(currentGCNumber);
		}
		return newLine;
	}

	private void extractDatestamp(String line) {
		Matcher dateExpression = DATESTAMP_EXPRESSION.matcher(line);
		boolean hasDateStamp = dateExpression.find();
		if (hasDateStamp) {
			String date = dateExpression.group();
			double value = J926DateConverter.parseDate(date);
			// The datestamp axis is created on the first date seen, with true as its argument, in
			// the same way as extractTimeTimestamp.
			if (sunManager.getXAxis() == null) {
				sunManager.createXAxis(true);
			}
			hasDatestamps = true;
			setCurrentTimestamp(value);
		}	
	}
	/*
	 * For lines like:
	 * 2008-06-19T16:42:42.979-0400: 57731.890: [CMS-concurrent-mark-start]
	 */
	
	private String extractTimeTimestamp(String line, OutputProperties properties)
			throws GCAndMemoryVisualizerException {
		if (hasDatestamps) {
			extractDatestamp(line);
			return null;
		}
		String newLine = null;
		// Datestamps take precedence: when present, the relative timestamp is not read on this
		// pass, and only the text after the date is returned.
		Matcher dateExpression = DATESTAMP_EXPRESSION.matcher(line);
		boolean hasDateTimeStamp = dateExpression.find();
		if (hasDateTimeStamp) {
			String date = dateExpression.group();
			double value = J926DateConverter.parseDate(date);
			if (sunManager.getXAxis() == null) {
				sunManager.createXAxis(true);
			}
			hasDatestamps = true;
			setCurrentTimestamp(value);
			newLine = line.substring(dateExpression.start()
					+ date.length());
			return newLine;
		} else {
			// The collection this returns is kept so that later unified-logging lines of the same
			// collection can be compared with it.
			HotSpotVGCParser.TimestampResult timestampResult = HotSpotVGCParser.extractTimestamp(line, lastCollection);

			if (timestampResult.hasResult()) {
				lastCollection = timestampResult.getCollection();
				String type = timestampResult.getMatchRemaining();
				// CMS phases are placed at their own timestamp and return null, so hasTimestamps,
				// the nesting steps and the GC count are left alone.
				if (type.startsWith(CMS_TYPE_PREFIX)) {
					double timestamp = timestampResult.Timestamp;
					if (sunManager.getXAxis() == null) {
						sunManager.createXAxis(false);
					}
					boolean nested = sunManager.getXAxis().isNested();
					setCurrentTimestamp(timestamp);
					if (!nested)
						sunManager.getXAxis().rollXForward();
					
					return null;
				}
				else if (sunManager.getXAxis() == null) {
					sunManager.createXAxis(false);
					sunManager.getXAxis().rollXForward();
				}
				hasTimestamps = true;
				sunManager.getXAxis().rollXBackwards();
				if (TRACE.isLoggable(Level.FINER)) {
					TRACE.finer("Incrementing nest depth since there " //$NON-NLS-1$
									+ "is a timestamp in line " //$NON-NLS-1$
									+ line);
				}
				
				
				double timestamp = timestampResult.Timestamp;
				newLine = timestampResult.getRemainingLine();
				
				// A timestamp (in ms) counts as unexpectedly low if it is under 0.5 s, or if it is
				// under half the previous one. For example, with a previous timestamp of 100 and a
				// running offset of 0, a new 40 gives 40 < 50 and counts as low. Both tests apply
				// only once the axis has passed more than ten sequence entries, so early jitter is
				// not taken as a restart.
				final boolean timestampUnexpectedlyLow = ((timestamp < 500)
						|| ( (runningTimestamp + timestamp) < previousTimestamp * 0.5) ) // Halving of the time indicates a restart
						&& (sunManager.getXAxis().getSequenceUID() > 10); // Only considered after more than 10 individual GCs
				// A timestamp of exactly 0 signals a restart at any point in the file; the other
				// tests need more than ten sequence entries.
				final boolean timestampIndicatesRestart = (timestamp == 0) || timestampUnexpectedlyLow;

				// A restart is acted on only when haveTimestamp() says an earlier timestamp
				// exists, so a log whose first stamp is 0 is not split.
				if (timestampIndicatesRestart && haveTimestamp()) {
					// Nesting is reset only when the running offset is -1 or the new time is below
					// the previous one. A drop to under half the previous time, or under 500,
					// still logs a restart.
					if (runningTimestamp == -1 || (runningTimestamp + timestamp) < previousTimestamp)
						sunManager.getXAxis().resetNesting();

					logRestart();
				}
				// -1 is a "no timestamp" value and is not written to the axis.
				if (timestamp != -1 && !neverUsingTimestamps) {
					if (TRACE.isLoggable(Level.FINE))
						TRACE.fine("Setting current time to " + timestamp + " + " //$NON-NLS-1$ //$NON-NLS-2$
										+ runningTimestamp + " = " + timestamp); //$NON-NLS-1$
					if (timestampIndicatesRestart) {
						if (restartWarning == null) {
							restartWarning = factory.createUnstructuredData(
									"VGCLabels.restart.warning", //$NON-NLS-1$
									Messages.getString("VGCLabels.restart.warning"), //$NON-NLS-1$
									RESTART_EXPLANATION);
						}
					}
					setCurrentTimestamp(timestamp);
				} else if (neverUsingTimestamps) {
					setCurrentTimestamp(currentGCNumber);
				}
				// The GC count rises only when the axis is not nested after this timestamp, so
				// nested records share one number.
				if (!sunManager.getXAxis().isNested())
					currentGCNumber++;
			}

			return newLine;
		}
	}

	/*
	 * For lines like:
	 * ] [Times: user=3.43 sys=0.13, real=0.10 secs] 
	 */
	
	private void extractTimes(String line) {
		Matcher timesMatcher = TIMES_PATTERN.matcher(line);
		// matches() needs the whole line to fit; values in seconds are stored in ms, so
		// "user=0.11" becomes 110.
		if (timesMatcher.matches()) {
			String userTime = timesMatcher.group(1);
			String sysTime = timesMatcher.group(2);
			String realTime = timesMatcher.group(3);
			try {
				double userTimeSeconds = Double.parseDouble(userTime);
				double sysTimeSeconds = Double.parseDouble(sysTime);
				double realTimeSeconds = Double.parseDouble(realTime);
				addDataPoint("VGCLabels.user.time", (userTimeSeconds*SECONDS_TO_MILLISECONDS)); //$NON-NLS-1$
				addDataPoint("VGCLabels.sys.time", (sysTimeSeconds*SECONDS_TO_MILLISECONDS)); //$NON-NLS-1$
				addDataPoint("VGCLabels.real.time", (realTimeSeconds*SECONDS_TO_MILLISECONDS)); //$NON-NLS-1$
				
			} catch (NumberFormatException e) {
				// wasn't a valid number
			}
		}
	}

	/**
	 * Returns the same name it is given, so callers can pass the call straight to addDataPoint.
	 */
	private String findOrCreateBytesField(String name) {
		if (!heapDetailsFields.contains(name)) {
			sunManager.createDynamicBytesFieldWithTable(name);
			heapDetailsFields.add(name);
		}
		return name;
	}

	private void addHeapDetailsDataPoint(String name, double value,
			String comment) {
		// In an after block the axis is stepped back, every queued before value is written, then
		// the after value, and the axis is stepped forward again, so the before and after details
		// share one x position.
		if (!beforeGCInvocation) {
			// A heap-at-GC block seen before any axis exists creates the GC-number axis and turns
			// off timestamps.
			if (sunManager.getXAxis() == null) {
				neverUsingTimestamps = true;
				sunManager.createNumberAxis();
			}
			sunManager.getXAxis().rollXBackwards();
			for (String fieldName : queuedPoints.keySet()) {
				String commentToAdd = queuedComments.get(fieldName);
				if (commentToAdd != null)
					addDataPoint(findOrCreateBytesField(fieldName), queuedPoints.get(fieldName), comment);
				else
					addDataPoint(findOrCreateBytesField(fieldName), queuedPoints.get(fieldName));
			}
			// Fresh maps are made so that the next before block starts from an empty queue.
			queuedPoints = new HashMap<String, Double>();
			queuedComments = new HashMap<String, String>();
			
			String fieldName = MessageFormat.format(AFTER_MESSAGE, name);
			if (comment != null)
				addDataPoint(findOrCreateBytesField(fieldName), value, comment);
			else
				addDataPoint(findOrCreateBytesField(fieldName), value);
			
			sunManager.getXAxis().rollXForward();
		} else {
			// In a before block nothing is written yet; the value waits under its BEFORE_MESSAGE
			// name until the next after block.
			String keyName = MessageFormat.format(BEFORE_MESSAGE, name);
			queuedPoints.put(keyName, value);
			queuedComments.put(keyName, comment);
		}
	}

	/*
	 * For lines like:
	 * 
	 * Heap before GC invocations=0 (full 0):
	 * Heap after GC invocations=0 (full 0):
	 * Heap before gc invocations=0:
	 * Heap after gc invocations=0:
	 * 
	 */
	private void extractHeapConfig(String line){
		Matcher beforeHeaderMatcher = PRINT_HEAP_AT_GC_BEFORE_HEADER_PATTERN.matcher(line);
		// A header only switches between queuing and writing; it adds no data and ends the
		// handling of the line.
		if (beforeHeaderMatcher.matches()) {
			beforeGCInvocation = true;
			return;
		}
		Matcher afterHeaderMatcher = PRINT_HEAP_AT_GC_AFTER_HEADER_PATTERN.matcher(line);
		if (afterHeaderMatcher.matches()) {
			beforeGCInvocation = false;
			return;
		}	
		Matcher generationMatcher = PRINT_HEAP_AT_GC_GENERATION_INFO_PATTERN.matcher(line);
		if (generationMatcher.matches()) {
			String generationName = generationMatcher.group(1).trim();
			currentGeneration = generationName;
			
			String totalGenerationSize = generationMatcher.group(2);
			String generationUsed = generationMatcher.group(3);
			String heapBottom = generationMatcher.group(4);
			String heapTop = generationMatcher.group(5);
			String heapMax = generationMatcher.group(6);
			
			Map<String, Object> thisHeap = new TreeMap<String, Object>();
			thisHeap.put(HEAPORSPACEBOTTOM, heapBottom);
			thisHeap.put(HEAPORSPACETOP, heapTop);
			thisHeap.put(HEAPORSPACEMAX, heapMax);
			
			currentHeapDetails.put(currentGeneration, thisHeap);			
					
			String sizeString = MessageFormat.format(SIZE_MESSAGE, generationName);				
			String usedString = MessageFormat.format(USED_MESSAGE, generationName);
			
			// Sizes are stored in bytes: "total 228352K, used 39560K" gives 233832448 and
			// 40509440.
			addHeapDetailsDataPoint(sizeString, Double.parseDouble(totalGenerationSize) * BYTES_PER_KB, null);
			addHeapDetailsDataPoint(usedString, Double.parseDouble(generationUsed) * BYTES_PER_KB, null);	
			
			return;
		}
		Matcher spaceMatcher = PRINT_HEAP_AT_GC_SPACE_INFO_PATTERN.matcher(line);
		if (spaceMatcher.matches()) {
			String spaceName = spaceMatcher.group(1).trim();
			String totalSpaceSize = spaceMatcher.group(2);
			String spacePercentUsed = spaceMatcher.group(3);
			String spaceBottom = spaceMatcher.group(4);
			String spaceTop = spaceMatcher.group(5);
			String spaceMax = spaceMatcher.group(6);
			
			// Lines with four addresses take the fourth one as max; lines with three keep the
			// third.
			if (spaceMatcher.group(8) != null)
				spaceMax = spaceMatcher.group(8);
			
			if (currentGeneration != null) {
				Object thisHeapObj = currentHeapDetails.get(currentGeneration);	
				// The space's addresses go into its generation's map under the space name, next to
				// the generation's own address keys.
				if ((thisHeapObj != null) && (thisHeapObj instanceof Map)) {
					Map<String, String> thisSpace = new TreeMap<String, String>();
					thisSpace.put(HEAPORSPACEBOTTOM, spaceBottom);
					thisSpace.put(HEAPORSPACETOP, spaceTop);
					thisSpace.put(HEAPORSPACEMAX, spaceMax);
					
					@SuppressWarnings("unchecked")
					Map<String, Object> thisHeap = (Map<String, Object>) thisHeapObj;
					thisHeap.put(spaceName, thisSpace);
				}
			}
			
			// Used bytes come from the percentage: "196608K, 20% used" gives 201326592 total and
			// 40265318.4 used, under names built from the generation and space names.
			if (currentGeneration != null) {
				double totalSpaceSizeBytes = Double.parseDouble(totalSpaceSize) * BYTES_PER_KB;
				double fractionUsed = Double.parseDouble(spacePercentUsed)/100;
				double usedSpaceSizeBytes = totalSpaceSizeBytes * fractionUsed;
				
				String sizeString = MessageFormat.format(SIZE_MESSAGE, currentGeneration+" "+spaceName); //$NON-NLS-1$				
				String usedString = MessageFormat.format(USED_MESSAGE, currentGeneration+" "+spaceName); //$NON-NLS-1$
				addHeapDetailsDataPoint(sizeString, totalSpaceSizeBytes, null);
				addHeapDetailsDataPoint(usedString, usedSpaceSizeBytes, null);
			}
			
			return;
		}
	}
	
	/*
	 * For lines like:
	 * 
	 * [CMS-initial-mark: 7326K(227328K)] 7334K(229888K)
	 * 
	 */

	private void extractCMSInfo(String line) {
		// The "-start" lines carry no figures and are passed over. Any CMS line that fits none of
		// the listed phases is logged as a warning.
		if (line.contains(CMS_TYPE_PREFIX)) {
			if (line.contains("CMS-initial-mark:")) { //$NON-NLS-1$
				addCMSSpaceData(line, CMS_INITIAL_MARK_PATTERN, "VGCLabels.cms.heap.used.at.mark.kickoff", "VGCLabels.cms.heap.size.at.mark.kickoff"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (line.contains("CMS-concurrent-mark-start")) { //$NON-NLS-1$
				// Do nothing		
			}
			else if (line.contains("CMS-concurrent-mark:")) { //$NON-NLS-1$
				addCMSTimeData(line, CMS_MARK_PATTERN, "VGCLabels.cms.mark.cpu.time", "VGCLabels.cms.mark.real.time"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (line.contains("CMS-concurrent-preclean-start")) { //$NON-NLS-1$
				// Do nothing		
			}
			else if (line.contains("CMS-concurrent-preclean:")) { //$NON-NLS-1$
				addCMSTimeData(line, CMS_PRECLEAN_PATTERN, "VGCLabels.cms.preclean.cpu.time", "VGCLabels.cms.preclean.real.time"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (line.contains("CMS-remark:")) { //$NON-NLS-1$
				addCMSSpaceData(line, CMS_REMARK_PATTERN, "VGCLabels.cms.heap.used.at.remark.kickoff", "VGCLabels.cms.heap.size.at.remark.kickoff"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (line.contains("CMS-concurrent-sweep-start")) { //$NON-NLS-1$
				// Do nothing		
			}
			else if (line.contains("CMS-concurrent-sweep:")) { //$NON-NLS-1$
				addCMSTimeData(line, CMS_SWEEP_PATTERN, "VGCLabels.cms.sweep.cpu.time", "VGCLabels.cms.sweep.real.time"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (line.contains("CMS-concurrent-reset-start")) { //$NON-NLS-1$
				// Do nothing		
			}
			else if (line.contains("CMS-concurrent-reset:")) { //$NON-NLS-1$
				addCMSTimeData(line, CMS_RESET_PATTERN, "VGCLabels.cms.reset.cpu.time", "VGCLabels.cms.reset.real.time"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (line.contains("CMS-concurrent-abortable-preclean-start")) { //$NON-NLS-1$
				// Do nothing		
			}
			else if (line.contains("CMS-concurrent-abortable-preclean:")) { //$NON-NLS-1$
				addCMSTimeData(line, CMS_ABORTABLE_PRECLEAN_PATTERN, "VGCLabels.cms.abortable.preclean.cpu.time", "VGCLabels.cms.abortable.preclean.real.time"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				TRACE.warning("Found unknown CMS event: "+line); //$NON-NLS-1$
			}
		}
	}

	private void addCMSTimeData(String line, Pattern pattern, 
			String cpuTimeField, 
			String realTimeField) {
		
		// Phase times are "cpu/wall secs": "3.124/3.141 secs" becomes 3124 and 3141 ms.
		Matcher cmsMatcher = pattern.matcher(line);
		if (cmsMatcher.matches()) {
			String cmsCPUTime = cmsMatcher.group(1);
			String cmsRealTime = cmsMatcher.group(2);
			
			double cmsCPUTimeMS = Double.parseDouble(cmsCPUTime) * SECONDS_TO_MILLISECONDS;
			double cmsRealTimeMS = Double.parseDouble(cmsRealTime) * SECONDS_TO_MILLISECONDS;
			
			// Nesting is read before the points are added; rollXForward follows only when the axis
			// was not nested. getXAxis() is used without a null test.
			final boolean nested = sunManager.getXAxis().isNested();
			addDataPoint(cpuTimeField, 
					cmsCPUTimeMS,
					currentComment);
			addDataPoint(realTimeField, 
					cmsRealTimeMS,
					currentComment);
			
			if (!nested)
				sunManager.getXAxis().rollXForward();
		}
	}

	private void addCMSSpaceData(String line, Pattern pattern, 
			String usedField, 
			String sizeField) {
		
		Matcher cmsMatcher = pattern.matcher(line);
		if (cmsMatcher.matches()) {
			String cmsUsed = cmsMatcher.group(1);
			String cmsSize = cmsMatcher.group(2);
			
			// Figures are "used K(size K)": "7326K(227328K)" becomes 7501824 and 232783872 bytes.
			double cmsUsedBytes = Double.parseDouble(cmsUsed) * BYTES_PER_KB;
			double cmsSizeBytes = Double.parseDouble(cmsSize) * BYTES_PER_KB;
			
			final boolean nested = sunManager.getXAxis().isNested();
			addDataPoint(usedField, 
					cmsUsedBytes,
					currentComment);
			addDataPoint(sizeField, 
					cmsSizeBytes,
					currentComment);
			
			if (!nested)
				sunManager.getXAxis().rollXForward();
		}
	}
	
	protected void addVersion() {
		UnstructuredData versionData = factory.createUnstructuredData("VGCLabels.version", //$NON-NLS-1$
				Messages.getString("VGCLabels.version"), VERSION); //$NON-NLS-1$
		sourceData.addData(versionData, DataLevel.VARIANT);
	}

	protected String getSourceName() {
		return sourceName;
	}

	/**
	 * Always true for this parser.
	 */
	protected boolean isTimeStampRelative() {
		return true;
	}
	
	/**
	 * The instance key uses getRestartCount() + 1 read before super.logRestart() runs, and the map
	 * is replaced first, so details after the restart start empty.
	 */
	@Override
	protected void logRestart() {
		// Output the heap details up until now
		allHeapDetails.put(MessageFormat.format(JVM_INSTANCE,
				Integer.valueOf(getRestartCount() + 1)),
				currentHeapDetails);
		
		// Create a new Map to track the new heap details for this instance
		currentHeapDetails = new TreeMap<String, Map<String, Object>>();
		
		// Now do the usual restart logging
		super.logRestart();
	}
}
