/*
 * Turns a plain-text verbose GC log into data series: parse reads it line by line, runs every line
 * containing "<" through the allocation-failure, concurrent, GC-detail and completed handlers, and
 * checks every line for the VFY summary. Each handler matches the line against fixed regexes and
 * passes captured numbers to conditionallyAddPoint, which records them at the current timestamp
 * or, while none is held, parks them in pendingData. A "GC cycle started" line sets the timestamp
 * and flushes the parked points. The fields line, isSys, isGoodData and pendingData carry state
 * between lines and are reset when parse starts.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.sovereign;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCDataManager;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCPlainTextParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCReasons;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstanceSovereignVGCParser extends VGCPlainTextParser {

	// Fields used when processing known lines in the GC file
	private static final String VFY = "VFY"; //$NON-NLS-1$
	
	private static final String GC_DETAIL_OPEN = "<GC("; //$NON-NLS-1$
	private static final String CON_OPEN = "<CON["; //$NON-NLS-1$
	
	/**
	 * Group 1 is the pinned count and group 2 the class count; only group 2 is recorded.
	 */
	private static final Pattern VFY_PATTERN = Pattern.compile(" *GC\\(VFY-SUM\\): pinned=([0-9]*)\\(classes=([0-9]*)"); //$NON-NLS-1$
	/**
	 * Group 1 is the nominal GC number. Group 2 is the start time as three-letter weekday and
	 * month, day, hh:mm:ss and four-digit year, which SovereignDateConverter turns into the
	 * timestamp. Because matches() is used, only up to two non-"<" characters and spaces may
	 * precede "<GC(".
	 */
	private static final Pattern DATE_PATTERN = Pattern.compile(
			"[^<]? *[^<]?<GC\\(([0-9]*)\\): GC cycle started ([a-zA-Z][a-zA-Z][a-zA-Z] [a-zA-Z][a-zA-Z][a-zA-Z] [ 0-9][0-9]* [0-9][0-9]:[0-9][0-9]:[0-9][0-9] [0-9][0-9][0-9][0-9])"); //$NON-NLS-1$
	private static final Pattern REFS_PATTERN = Pattern.compile(" *<GC\\([0-9]*\\): refs: soft ([0-9][0-9]*) \\(age >= [0-9][0-9]*\\), weak ([0-9][0-9]*), final ([0-9][0-9]*), phantom ([0-9][0-9]*)>"); //$NON-NLS-1$
	private static final Pattern PAUSES_PATTERN = Pattern.compile(" *<GC\\([0-9]*\\): mark: ([0-9][0-9]*) ms, sweep: ([0-9][0-9]*) ms, compact: ([0-9][0-9]*) ms>"); //$NON-NLS-1$
	/**
	 * Groups are bytes freed, percent free, free bytes, total bytes and milliseconds; the
	 * percentage is not recorded.
	 */
	private static final Pattern FREED_PATTERN = Pattern.compile(" *<GC\\([0-9]*\\): freed ([0-9][0-9]*) bytes, ([0-9][0-9]*)% free \\(([0-9][0-9]*)/([0-9][0-9]*)\\), in ([0-9][0-9]*) ms>"); //$NON-NLS-1$
	private static final Pattern ROOT_SCAN_PATTERN = Pattern.compile(" *<GC\\([0-9]*\\): In mark: root scan ([0-9][0-9]*) ms>"); //$NON-NLS-1$
	private static final Pattern UNLOADED_PATTERN = Pattern.compile(" *<GC\\([0-9]*\\): unloaded and freed ([0-9][0-9]*) classes>"); //$NON-NLS-1$
	private static final Pattern AF_PATTERN = Pattern.compile(" *[^<]?<AF\\[[0-9]*\\]: Allocation Failure. need ([0-9][0-9]*) bytes, ([0-9][0-9]*) ms since last AF.*>"); //$NON-NLS-1$
	/**
	 * The tag needs two or more capitals, so both "<AF[n]: completed" and "<CON[n]: completed"
	 * lines match here.
	 */
	private static final Pattern GENERIC_COMPLETED_PATTERN = Pattern.compile(" *<([A-Z][A-Z][A-Z]*)\\[[0-9]*\\]: completed in ([0-9][0-9]*) ms>"); //$NON-NLS-1$
	/**
	 * Groups 1 to 4 are two free/total pairs, and group 5 is the interval since the previous CON
	 * or AF.
	 */
	private static final Pattern CON_START_PATTERN = Pattern.compile(" *<CON\\[[0-9]*\\]: Concurrent collection, \\(([0-9][0-9]*)/([0-9][0-9]*)\\) \\(([0-9][0-9]*)/([0-9][0-9]*)\\), ([0-9][0-9]*) ms since last CON or AF>"); //$NON-NLS-1$
	
	private static final Pattern TRACED_PATTERN = Pattern.compile("<GC\\([0-9][0-9]*\\): Bytes Traced =[0-9][0-9]* \\(Foreground: [0-9][0-9]*\\+ Background: [0-9][0-9]*\\) State = [0-9][0-9]* >"); //$NON-NLS-1$
	private static final Pattern CLASS_UNLOADED_PATTERN = Pattern.compile(" *<GC\\([0-9][0-9]*\\): freeing class .*>"); //$NON-NLS-1$
	private static final Pattern CON_COMPLETED_PATTERN = Pattern.compile(" *<CON\\[[0-9]*\\]: completed in [0-9][0-9]* ms>"); //$NON-NLS-1$
	private static final Pattern CON_ACTION_PATTERN = Pattern.compile(" *<CON\\[[0-9]*\\]: Concurrent collection, action=([0-9]) .*>"); //$NON-NLS-1$
	/**
	 * Has two free/total pairs after the action code, while the second pattern has one pair; both
	 * use matches(), so a line fits at most one of them.
	 */
	private static final Pattern MANAGING_PATTERN = Pattern.compile(" *<AF\\[[0-9]*\\]: managing allocation failure, action=([0-9][0-9]*) \\(([0-9][0-9]*)/([0-9][0-9]*)\\) \\(([0-9][0-9]*)/([0-9][0-9]*)\\)>"); //$NON-NLS-1$
	private static final Pattern MANAGING_PATTERN_2 = Pattern.compile(" *<AF\\[[0-9]*\\]: managing allocation failure, action=([0-9][0-9]*) \\(([0-9][0-9]*)/([0-9][0-9]*)\\)>"); //$NON-NLS-1$
	private static final Pattern THREAD_TIMES_PATTERN  = Pattern.compile(" *<GC\\([0-9][0-9]*\\): stop threads time: ([0-9][0-9]*), start threads time: ([0-9][0-9]*).*>"); //$NON-NLS-1$

	/**
	 * Formatted with a tag such as "sys", "af" or "con" to build currentComment.
	 */
	private static final String REASON = Messages.getString("SovereignVGCParser.reason"); //$NON-NLS-1$
	private static final String INSUFFICIENT_SPACE = "Insufficient space in Javaheap to satisfy allocation request"; //$NON-NLS-1$

	private static final String AF_OPEN = "<AF["; //$NON-NLS-1$

	public static final String VERSION = Messages.getString("SovereignVGCParser.sovereign.version"); //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(InstanceSovereignVGCParser.class);

	private final static String OPEN_ANGLE_BRACKET = "<"; //$NON-NLS-1$
	/**
	 * Set once an AF, CON or VFY line, or a date line of a system GC, is recognised; if it stays
	 * false, parse returns sourceData without adding any series.
	 */
	private boolean isGoodData = false;
	private List<Pender> pendingData;
	private String line;
	/**
	 * Starts at -1 so the first cycle number, which the pattern limits to digits, never counts as
	 * a restart.
	 */
	private int previousNominalGCNumber = -1;
	private String sourceName;
	
	public SourceData parse(Source source,
			OutputProperties properties) throws GCAndMemoryVisualizerException {
		final String methodName = "parse"; //$NON-NLS-1$
		TRACE.entering(this.className, methodName);
		filterSystemGCs = PLUGIN_PREFERENCES.getFilterSystemGCs();
		
		isGoodData = false;

		initialiseAndClean();
		
		pendingData = new ArrayList<Pender>();
		// Points seen before the first AF or CON line carry the system-GC reason.
		currentComment = MessageFormat.format(REASON, "sys"); //$NON-NLS-1$
		
		sourceName = source.getName();
		try {
			String variantIdentifier = source.getVariantIdentifier();
			sourceData = SOURCE_DATA_FACTORY.createSourceData(
					variantIdentifier);

			dataManager = new VGCDataManager(source, sourceData, properties);

			BufferedReader reader = LineFixer.wrapReader(source
					.getSafeBufferedStreamReader());

			line = reader.readLine();

			while (line != null) {
				// Every handler pattern needs "<", so other lines skip them; the VFY summary has
				// no "<", so it is checked on every line.
				if (line.indexOf(OPEN_ANGLE_BRACKET) >= 0) {
					handleLine();
				}

				if (contains(line,VFY)) {
					Matcher matcher = VFY_PATTERN.matcher(line);
					if (matcher.find()) {
						isGoodData = true;
						conditionallyAddPoint("VGCLabels.pinned.classes", matcher.group(2));
					}
				}

				line = reader.readLine();
			}
			
			// Version, placeholder series and completion are added only when recognised data was
			// seen.
			if (isGoodData) {

				UnstructuredData versionData = factory
				.createUnstructuredData(
						"VGCLabels.version", Messages.getString("VGCLabels.version"), //$NON-NLS-1$ //$NON-NLS-2$
						VERSION);
				sourceData.addData(versionData,DataLevel.VARIANT);
				
				ensureTuplesAvailable();
				dataManager.complete();
				writeOutSourceData();
			}
			
			reader.close();

		} catch (Exception e) {
			TRACE.log(
					Level.WARNING,
					Messages.getString("SovereignVGCParser.caught.exception"), e); //$NON-NLS-1$
			sourceData = null;
		}
		TRACE.exiting(className, methodName);
		return sourceData;
	}

	/**
	 * All four handlers see every "<" line. For example, "<AF[3]: completed in 12 ms>" fits no AF
	 * pattern but still sets isGoodData and clears isSys in handleAF. handleCompleted then records
	 * 12 as the exclusive-access pause and sets isSys.
	 */
	private void handleLine() throws IOException {
		handleAF();
		handleCON();
		handleGCDetail();
		handleCompleted();
	}

	private final boolean contains(String string1, String string2) {
		if(string1!=null) {
			return (string1.indexOf(string2)!=-1);
		} 
		return false;
	}

	/**
	 * Groups written as [0-9]* can capture an empty string, which Double.parseDouble rejects with
	 * an exception that parse catches.
	 */
	private void conditionallyAddPoint(String fieldName, String value) {
		double y = Double.parseDouble(value);
		conditionallyAddPoint(fieldName, y);
	}
	
	/**
	 * Parked points keep their arrival order and are written later with the timestamp of the next
	 * matching date line.
	 */
	private void conditionallyAddPoint(String fieldName, double y) {
		if (haveTimestamp()) {
			addDataPoint(fieldName, y);
		} else {
			pendingData.add(new Pender(fieldName,y));
		}
	}

	/**
	 * Any AF line ends system-GC mode. A full allocation-failure line starts a new cycle: its
	 * reason, request size and interval are parked after the timestamp is voided, until the
	 * cycle's date line arrives.
	 */
	private void handleAF() throws IOException {
		if (line != null && line.indexOf(AF_OPEN) >= 0) {
			isGoodData = true;
			isSys = false; 
			Matcher afMatcher = AF_PATTERN.matcher(line);
			if (afMatcher.matches()) {
				tidyUpFromSystemGC();
				voidTimestamp();
				currentComment = MessageFormat.format(REASON, "af"); //$NON-NLS-1$
				conditionallyAddPoint("VGCLabels.gc.reasons", VGCGCReasons.AF_INT);
				conditionallyAddPoint("VGCLabels.request.sizes.which.triggered.failures", afMatcher.group(1));
				conditionallyAddPoint("VGCLabels.trigger.intervals", afMatcher.group(2));
			} else {
				Matcher loaMatcher = MANAGING_PATTERN.matcher(line);
				if (loaMatcher.matches()) {
					String actionCode = loaMatcher.group(1);
					// Action codes 3 to 6 keep the current timestamp, so the action attaches to
					// the cycle already under way; any other code voids it and parks the
					// before-collection sizes for the next cycle.
					if (actionCode.equals("3") || actionCode.equals("4") || actionCode.equals("5") || actionCode.equals("6")) {
						// don't reset the timestamp
						conditionallyAddPoint("VGCLabels.action", actionCode);						
					} else {
						voidTimestamp();
						conditionallyAddPoint("VGCLabels.action", actionCode);
						conditionallyAddPoint("VGCLabels.free.soa.before.collection", loaMatcher.group(2));
						conditionallyAddPoint("VGCLabels.total.soa.before", loaMatcher.group(3));
						conditionallyAddPoint("VGCLabels.free.loa.before.collection", loaMatcher.group(4));
						conditionallyAddPoint("VGCLabels.total.loa.before", loaMatcher.group(5));
					}
				} else {
					Matcher loaMatcher2 = MANAGING_PATTERN_2.matcher(line);
					if (loaMatcher2.matches()) {
						String actionCode = loaMatcher2.group(1);
						if (actionCode.equals("3") || actionCode.equals("4") || actionCode.equals("5") || actionCode.equals("6")) {
							// don't reset the timestamp
							conditionallyAddPoint("VGCLabels.action", actionCode);						
						} else {
							voidTimestamp();
							conditionallyAddPoint("VGCLabels.action", actionCode);
							conditionallyAddPoint("VGCLabels.free.flat.heap.before.gc", loaMatcher2.group(2));
							conditionallyAddPoint("VGCLabels.total.flat.heap.before.gc", loaMatcher2.group(3));
						}
					}
					else if (line.contains(INSUFFICIENT_SPACE)){
						dataManager.updateLastComment("VGCLabels.action", ": " +INSUFFICIENT_SPACE);
					}
				}
			}
		}
	}

	private final void tidyUpFromSystemGC() {
		if (isSys) {
			voidTimestamp();
		}
		
	}

	/**
	 * Any CON line sets the concurrent reason and ends system-GC mode. A start line voids the
	 * timestamp and parks sizes and interval; a completed line records the concurrent reason.
	 */
	private void handleCON() throws IOException {
		if (line != null && line.indexOf(CON_OPEN) >= 0 ) {
			isGoodData = true;
			isSys = false; 
			Matcher startMatcher = CON_START_PATTERN.matcher(line);
			currentComment = MessageFormat.format(REASON, "con"); //$NON-NLS-1$
			tidyUpFromSystemGC();
			if (startMatcher.matches()) {
				voidTimestamp();
				conditionallyAddPoint("VGCLabels.free.soa.before.collection", startMatcher.group(1));
				conditionallyAddPoint("VGCLabels.total.soa.before", startMatcher.group(2));
				conditionallyAddPoint("VGCLabels.free.loa.before.collection", startMatcher.group(3));
				conditionallyAddPoint("VGCLabels.total.loa.before", startMatcher.group(4));
				conditionallyAddPoint("VGCLabels.trigger.intervals", startMatcher.group(5));
			}
			
			Matcher actionMatcher = CON_ACTION_PATTERN.matcher(line);
			if (actionMatcher.matches()) {
				String actionCode = actionMatcher.group(1);
				conditionallyAddPoint("VGCLabels.action", actionCode);
			}
			
			Matcher completedMatcher = CON_COMPLETED_PATTERN.matcher(line);
			if (completedMatcher.matches()) {
				conditionallyAddPoint("VGCLabels.gc.reasons", VGCGCReasons.CON_INT);
			}

			
		}
	}

	/**
	 * Each sub-handler tests the whole line against its own pattern, and the patterns require
	 * different text, so at most one records anything.
	 */
	private void handleGCDetail() throws IOException {
		if (line != null && line.indexOf(GC_DETAIL_OPEN) >= 0) {
			handleDate();
			handleTraced();
			handleRefs();
			handlePauses();
			handleFreed();
			handleRootScan();
			handleIndividualClassUnloading();
			handleClassUnloading();
			handleThreadTimes();
		}

	}

	private void handleThreadTimes() throws IOException {
		Matcher threadTimeMatcher = THREAD_TIMES_PATTERN.matcher(line);
		if(threadTimeMatcher.matches()) {
			conditionallyAddPoint("VGCLabels.stop.thread.times",threadTimeMatcher.group(1));
			conditionallyAddPoint("VGCLabels.start.thread.times",threadTimeMatcher.group(2));
		}
	}

	private void handleClassUnloading() throws IOException {
		if (line != null) {
			Matcher matcher = UNLOADED_PATTERN.matcher(line);

			if (matcher.matches()) {
				conditionallyAddPoint("VGCLabels.classes.unloaded", matcher.group(1));
			}
		}
	}

	private void handleRootScan() throws IOException {
		if (line != null) {
			Matcher rootScanMatcher = ROOT_SCAN_PATTERN.matcher(line);
			if (rootScanMatcher.matches()) {
				conditionallyAddPoint("VGCLabels.root.scan.times", rootScanMatcher.group(1));
			}
		}
	}

	/**
	 * A falling cycle number marks a JVM restart: for example, 41 followed by 1 calls logRestart.
	 * The parked points are then written in order at the new timestamp. If the last relevant line
	 * was a completion rather than AF or CON, the cycle is recorded as a system GC.
	 */
	private void handleDate() throws IOException {
		if (line != null) {
			Matcher dateMatcher = DATE_PATTERN.matcher(line);

			if (dateMatcher.matches()) {
				String date = dateMatcher.group(2);
				double timestamp = SovereignDateConverter.parseDate(date);
				setCurrentTimestamp(timestamp);
				int nominalGCNumber = Integer.parseInt(dateMatcher.group(1));
				if (nominalGCNumber < previousNominalGCNumber) {
					logRestart();
				}
				previousNominalGCNumber = nominalGCNumber;
				Iterator<Pender> leftovers = pendingData.iterator();
				while (leftovers.hasNext()) {
					Pender pender = leftovers.next();
					String fieldName = pender.fieldName;
					double y = pender.y;
					addDataPoint(fieldName, y);
				}
				if (isSys) {
					isGoodData = true;
					addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.SYS_INT);
				}
				// Clearing after the flush stops parked points from being written again at a later
				// timestamp.
				pendingData.clear();
			}
		}
	}

	private void handleRefs() throws IOException {
		if (line != null) {
			Matcher refsMatcher = REFS_PATTERN.matcher(line);
			if (refsMatcher.matches()) {
				conditionallyAddPoint("VGCLabels.soft.references.cleared", refsMatcher.group(1));
				conditionallyAddPoint("VGCLabels.weak.references.cleared", refsMatcher.group(2));
				conditionallyAddPoint("VGCLabels.objects.queued.for.finalization", refsMatcher.group(3));
				conditionallyAddPoint("VGCLabels.phantom.references.cleared", refsMatcher.group(4));
			}
		}
	}

	/**
	 * Only checks the form; nothing is recorded.
	 */
	private void handleTraced() throws IOException {
		if (line != null) {
			Matcher tracedMatcher = TRACED_PATTERN.matcher(line);
			tracedMatcher.matches(); // just check we're right		
			}
	}

	/**
	 * Only checks the form; nothing is recorded.
	 */
	private void handleIndividualClassUnloading() throws IOException {
		if (line != null) {
			Matcher matcher = CLASS_UNLOADED_PATTERN.matcher(line);
			matcher.matches();
		}
	}

	/**
	 * Unlike its siblings it has no null check; handleGCDetail calls it only with a non-null line.
	 */
	private void handlePauses() throws IOException {
		Matcher markMatcher = PAUSES_PATTERN.matcher(line);
		if (markMatcher.matches()) {
			conditionallyAddPoint("VGCLabels.mark.times", markMatcher.group(1));
			conditionallyAddPoint("VGCLabels.sweep.times", markMatcher.group(2));
			conditionallyAddPoint("VGCLabels.compact.times", markMatcher.group(3));
		}

	}

	/**
	 * For "<GC(5): freed 1000 bytes, 25% free (2000/8000), in 7 ms>" it records amount freed 1000,
	 * free heap 2000, heap size 8000 and pause 7; the 25 is not recorded.
	 */
	private void handleFreed() throws IOException {
		if (line != null) {
			Matcher freedMatcher = FREED_PATTERN.matcher(line);
			if (freedMatcher.matches()) {

				conditionallyAddPoint("VGCLabels.amount.freed", freedMatcher.group(1));
				conditionallyAddPoint("VGCLabels.free.flat.heap", freedMatcher.group(3));
				String total = freedMatcher.group(4);
				double totalN = Double.parseDouble(total);
				conditionallyAddPoint("VGCLabels.flat.heap.size", totalN);
				String pauseTime = freedMatcher.group(5);
				conditionallyAddPoint("VGCLabels.pause.times.without.exclusive.access", pauseTime);
				// In system-GC mode the same duration also counts as the exclusive-access pause.
				if (isSys) {
					conditionallyAddPoint("VGCLabels.pause.times.with.exclusive.access", pauseTime);
				}
			}
		}

	}

	/**
	 * Records the total pause and enters system-GC mode with a "sys" comment. A cycle whose date
	 * line follows without an AF or CON line in between is therefore counted as a system GC.
	 */
	private void handleCompleted() throws IOException {
		if (line != null) {
			Matcher completedMatcher = GENERIC_COMPLETED_PATTERN.matcher(line);

			if (completedMatcher.matches()) {
				String totalPauseTime = completedMatcher.group(2);
				conditionallyAddPoint("VGCLabels.pause.times.with.exclusive.access", totalPauseTime);
				isSys = true;
				currentComment = MessageFormat.format(REASON, "sys"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Holds one field name and value until a timestamp is known.
	 */
	private static class Pender {
		String fieldName;
		double y;
		
		public Pender(String name, double val) {
			fieldName = name;
			y = val;
		}
	}

	/**
	 * Timestamps are absolute dates parsed from cycle start lines.
	 */
	@Override
	protected boolean isTimeStampRelative() {
		return false;
	}
	
	/**
	 * Make sure everything's defined otherwise no data series will be presented
	 * for those absent.
	 */
	private void ensureTuplesAvailable() {
		
		String[] allTuples = {
				"VGCLabels.action",
				"VGCLabels.classes.unloaded",
				"VGCLabels.mark.times",
				"VGCLabels.sweep.times",
				"VGCLabels.compact.times",
				"VGCLabels.pause.times.without.exclusive.access",
				"VGCLabels.pause.times.with.exclusive.access",
				"VGCLabels.stop.thread.times",
				"VGCLabels.start.thread.times",
				"VGCLabels.soft.references.cleared",
				"VGCLabels.weak.references.cleared",
				"VGCLabels.objects.queued.for.finalization",
				"VGCLabels.phantom.references.cleared",
				"VGCLabels.free.flat.heap",
				"VGCLabels.flat.heap.size",
				"VGCLabels.amount.freed",
				"VGCLabels.free.loa.before.collection",
				"VGCLabels.free.soa.before.collection",
				"VGCLabels.total.loa.before",
				"VGCLabels.total.soa.before",
				"VGCLabels.root.scan.times",
				"VGCLabels.trigger.intervals",
				"VGCLabels.request.sizes.which.triggered.failures",
				"VGCLabels.request.sizes.which.triggered.failures",
				"VGCLabels.gc.reasons",
				"VGCLabels.pinned.classes",
				"VGCLabels.jvm.restarts",
				"VGCLabels.free.flat.heap.before.gc",
		};
		
		// Registers every listed series with the data manager even if no point was added.
		for (String tupleName: allTuples) {
			dataManager.ensureExistanceOf(tupleName);
		}
		
	}
	
	/**
	 * Returns the name captured at the start of parse; it is null before any parse.
	 */
	@Override
	protected String getSourceName() {
		return sourceName;
	}

}
