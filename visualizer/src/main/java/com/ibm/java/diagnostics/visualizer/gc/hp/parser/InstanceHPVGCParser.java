/*
 * Reads a plain-text garbage collection log one line at a time and turns each collection record
 * into data points for the visualizer. parse feeds every line to handleLine, which tries the
 * 20-field record pattern, then the 18-field pattern, then the vmrelease and starttime header
 * patterns, stopping at the first that matches the whole line. The two record handlers share the
 * running timestamp, restart detection and the swing-point state kept in the previous-size fields.
 * Once the stream ends, the collected data is written out, and it is completed only if at least
 * one record line matched.
 */
package com.ibm.java.diagnostics.visualizer.gc.hp.parser;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.gc.solarissupport.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCDataManager;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCPlainTextParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCReasons;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstanceHPVGCParser extends VGCPlainTextParser {

	/**
	 * Message pattern filled with two arguments, the eden and survivor figures, to explain how
	 * each derived nursery value was built.
	 */
	private static final String DERIVED_FROM_EDEN_0_AND_SURVIVOR_1 = com.ibm.java.diagnostics.visualizer.gc.solarissupport.util.Messages.getString("InstanceHPVGCParser.derived.from.eden.and.survivor"); //$NON-NLS-1$

	/**
	 * Version text put in front of the vmrelease value when a header line names the release.
	 */
	private static final String VERSION = Messages.getString("HPVGCParser.hp.version"); //$NON-NLS-1$
	/**
	 * Fallback version text, used by addVersion when no vmrelease header was seen.
	 */
	private static final String PRE_142_VERSION = Messages.getString("HPVGCParser.hp.older.version"); //$NON-NLS-1$
	/**
	 * Set once a vmrelease header has been recorded, so that addVersion does not also add the
	 * fallback entry.
	 */
	private boolean didVersion = false;


	/**
	 * The Logger for this class
	 */
	public static final Logger TRACE = LogFactory.getTrace(InstanceHPVGCParser.class);

	protected final static String AF_OPEN = "<af"; //$NON-NLS-1$

	protected final static String CON_OPEN = "<con"; //$NON-NLS-1$

	protected final static String SYS_OPEN = "<sys"; //$NON-NLS-1$

	/**
	 * Record prefix; HPVGCParser also uses it as one of its two markers for recognising a
	 * parseable log.
	 */
	public static final String GC = "<GC:"; //$NON-NLS-1$
	
	/**
	 * Header prefix, the other marker HPVGCParser looks for near the start of a source.
	 */
	public static final String GCH = "<GCH:"; //$NON-NLS-1$



	/**
	 * Matches a 20 field GC line, handled as the 1.4.2 format
	 */
	private static final Pattern GC_LINE_REGEX = Pattern
			.compile("<GC: ([0-9][0-9]*) ([0-9][0-9]*)  ([0-9][0-9]*\\.[0-9][0-9]*)" + //$NON-NLS-1$
					" ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*)" + //$NON-NLS-1$
					" ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*)" + //$NON-NLS-1$
					" ([0-9][0-9]*) ([0-9][0-9]*\\.[0-9][0-9]*) ([0-9][0-9]*\\.[0-9][0-9]*) >"); //$NON-NLS-1$


	/**
	 * Matches an 18 field GC line, handled as the 1.3.1 format
	 */
	private static final Pattern GC_LINE_REGEX_2 = Pattern
			.compile("<GC: ([0-9][0-9]*) ([0-9][0-9]*\\.[0-9][0-9]*)" + //$NON-NLS-1$
					" ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*)" + //$NON-NLS-1$
					" ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*) ([0-9][0-9]*)" + //$NON-NLS-1$
					" ([0-9][0-9]*) ([0-9][0-9]*\\.[0-9][0-9]*) >"); //$NON-NLS-1$

	/**
	 * The match is greedy and needs the whole line, so group 1 runs to the last double quote and
	 * the line must end with that quote.
	 */
	private static final Pattern VERSION_REGEX = Pattern
	.compile("<GCH: vmrelease=\"(.*)\""); //$NON-NLS-1$
	
	private static final Pattern START_TIME_REGEX = Pattern
	.compile("<GCH: starttime=\"(.*)\""); //$NON-NLS-1$
	

	/**
	 * Starts at -1, with the older value at -2, so the two differ on the first call to
	 * addNurserySize and a nursery "before" point is always written then.
	 */
	private double previousNurserySize = -1;

	private double previousPreviousNurserySize = -2;

	/**
	 * Same sentinel pair as the nursery fields, used by addTenuredSize.
	 */
	private double previousTenuredSize = -1;

	private double previousPreviousTenuredSize = -2;

	/**
	 * Kept from the source at the start of parse and returned by getSourceName.
	 */
	private String sourceName;

	/**
	 * Parses a Source using InstanceHPVGCParser
	 * @param Source the source to be parsed
	 * @param OutputProperties the output properties for the parse action
	 * @return the SourceData created or <code>null</code> if a problem occurred
	 * @throws GCAndMemoryVisualizerException thrown if a problem occurred
	 */
	public SourceData parse(final Source source, final OutputProperties properties)
	throws GCAndMemoryVisualizerException {

		TRACE.entering(this.className, "parse"); //$NON-NLS-1$

		// The preference is read again on every parse, so a change takes effect the next time a
		// log is parsed.
		this.filterSystemGCs = PLUGIN_PREFERENCES.getFilterSystemGCs();
		this.sourceName = source.getName();
		String line = null;
		
		try {
			final String variantIdentifier = source.getVariantIdentifier();
			// The data manager is built on this sourceData, so the order of these two lines
			// matters.
			sourceData = SOURCE_DATA_FACTORY.createSourceData(variantIdentifier);
			dataManager = new VGCDataManager(source, this.sourceData, properties);

			final BufferedReader reader = source.getSafeBufferedStreamReader();
			
			line = reader.readLine();
			// Every line goes through handleLine; a line that matches none of its patterns is
			// silently skipped.
			while (line != null) {
				
				handleLine(line, reader);
				line = reader.readLine();
			}

			writeOutSourceData();

			// isGoodData is set only by the two record handlers, so a log made only of headers is
			// never completed and gets no guaranteed restart or reason series.
			if (isGoodData) {
				dataManager.ensureExistanceOf("VGCLabels.jvm.restarts"); //$NON-NLS-1$
				dataManager.ensureExistanceOf("VGCLabels.gc.reasons"); //$NON-NLS-1$
	
				dataManager.complete();
			}
			
			reader.close();
		} catch (Exception e) {
			// line still holds the last line read, so the warning shows the input that was being
			// handled when the failure happened.
			TRACE.warning(line);
			e.printStackTrace();
			TRACE.log(Level.WARNING, Messages.getString("SunVGCParser.caught.exception"), e); //$NON-NLS-1$

			// Any exception, including a bad number in a matched group, discards all partial
			// results, and the caller gets null.
			sourceData = null;
		}
		TRACE.exiting(this.className, "parse"); //$NON-NLS-1$

		return sourceData;
	}
	
	private void handleLine(String line, BufferedReader reader) throws GCAndMemoryVisualizerException {
		// The 20-field pattern must be tried first. The two layouts differ in field count and in
		// the double space after the second number, so a line matches at most one of them.
		final Matcher matcher = GC_LINE_REGEX.matcher(line);
		
		boolean isGCOrFullGC = matcher.matches();
		
		if (isGCOrFullGC) {
			handle142line(matcher);
		} else {
			final Matcher matcher2 = GC_LINE_REGEX_2.matcher(line);

			isGCOrFullGC = matcher2.matches();
			
			if (isGCOrFullGC) {
				handle131line(matcher2);
			} else {
				final Matcher version = VERSION_REGEX.matcher(line);
				if (version.matches()) {
					didVersion = true;
					// The version entry is attached at variant level, not as a per-collection data
					// point.
					String theLine = VERSION + " " + version.group(1); //$NON-NLS-1$
					UnstructuredData data = factory.createUnstructuredData(
							"VGCLabels.version", Messages //$NON-NLS-1$
							.getString("VGCLabels.version"), theLine); //$NON-NLS-1$
					sourceData.addData(data, DataLevel.VARIANT);
				} else {
					final Matcher startTime = START_TIME_REGEX.matcher(line);
					if (startTime.matches()) {
						// The start time becomes the base timestamp. Record timestamps are
						// relative to it, as isTimeStampRelative reports.
						runningTimestamp = HPDateConverter.parseDate(startTime.group(1));
					}
				}
			}
		}
	}

	/**
	 * Handles the 18-field layout: group 1 is the collection type code, group 2 the time in
	 * seconds, 4 the request size, 5 the tenure age, 6 to 8 eden before/after/size, 9 to 11
	 * survivor before/after/size, 12 to 14 tenured, 15 to 17 permanent, and 18 the pause in
	 * seconds.
	 */
	private void handle131line(Matcher matcher) {
		isGoodData = true;
		double timestamp;
		double occupiedEdenBefore;
		double occupiedEdenAfter;
		double edenSize;
		double occupiedSurvivorBefore;
		double occupiedSurvivorAfter;
		double occupiedTenuredBefore;
		double occupiedTenuredAfter;
		double tenuredSize;
		double occupiedPermanentBefore;
		double occupiedPermanentAfter;
		double permanentSize;
		double pause;

		String comment = ""; //$NON-NLS-1$

		double liveNurseryHeapBefore;
		double liveNurseryHeapAfter;

		double nurserySize;

		// In this form group 2 is the timestamp and group 1 the collection type code. Times are
		// written in seconds and kept in milliseconds, the unit of the time axes.
		timestamp = Double.parseDouble(matcher.group(2)) * MILLISECONDS_PER_SECOND;
		// A time earlier than the previous collection is taken as a JVM restart. It is checked
		// before the new time is set, so the comparison uses the previous value.
		if (timestamp < previousTimestamp) {
			logRestart();
		}
		setCurrentTimestamp(timestamp);

		int hpScope = Integer.parseInt(matcher.group(1));
		int scope = -1;
		int reason = -1;

		// Code -1 is a scavenge. Every other code, including 0, is recorded as global.
		if (hpScope == -1) {
			scope = VGCGCScopes.nameToInt("scavenger"); //$NON-NLS-1$
		} else {
			scope = VGCGCScopes.nameToInt("global"); //$NON-NLS-1$
		}

		// Code 0 marks a system-requested collection. isSys stays true while this record's points
		// are added and is cleared at the end of the method.
		if (hpScope == 0) {
			reason = VGCGCReasons.SYS_INT;
			isSys = true;
		} else {
			reason = VGCGCReasons.AF_INT;
		}
		addDataPoint("VGCLabels.gc.scopes", scope, matcher.group(1)); //$NON-NLS-1$
		addDataPoint("VGCLabels.gc.reasons", reason, matcher.group(1)); //$NON-NLS-1$

		occupiedEdenBefore = Double.parseDouble(matcher.group(6));
		occupiedSurvivorBefore = Double.parseDouble(matcher.group(9));
		liveNurseryHeapBefore = occupiedEdenBefore + occupiedSurvivorBefore;
		comment = MessageFormat.format(DERIVED_FROM_EDEN_0_AND_SURVIVOR_1,
				new String[] { String.valueOf(occupiedEdenBefore),
						String.valueOf(occupiedSurvivorBefore) });

		addDataPoint("VGCLabels.live.nursery.heap.before.gc", //$NON-NLS-1$
				liveNurseryHeapBefore, comment);

		occupiedEdenAfter = Double.parseDouble(matcher.group(7));
		occupiedSurvivorAfter = Double.parseDouble(matcher.group(10));

		liveNurseryHeapAfter = occupiedEdenAfter + occupiedSurvivorAfter;
		comment = MessageFormat.format(DERIVED_FROM_EDEN_0_AND_SURVIVOR_1,
				new String[] { String.valueOf(occupiedEdenAfter),
						String.valueOf(occupiedSurvivorAfter) });

		addDataPoint("VGCLabels.live.nursery.heap.after.gc", //$NON-NLS-1$
				liveNurseryHeapAfter, comment);

		// Nursery size here is eden size (group 8) plus group 11. For example, 4096 and 512 give
		// 4608.
		edenSize = Double.parseDouble(matcher.group(8));
		occupiedSurvivorAfter = Double.parseDouble(matcher.group(11));
		nurserySize = edenSize + occupiedSurvivorAfter;

		addNurserySize(edenSize, occupiedSurvivorAfter);

		addDataPoint("VGCLabels.request.sizes.which.triggered.failures", //$NON-NLS-1$
				Double.parseDouble(matcher.group(4)), "");

		// tenure age
		addDataPoint("VGCLabels.tenure.age", Double.parseDouble(matcher.group(5)), ""); //$NON-NLS-1$
		occupiedTenuredBefore = Double.parseDouble(matcher.group(12));
		addDataPoint("VGCLabels.live.tenured.heap.before.gc", //$NON-NLS-1$
				occupiedTenuredBefore, "");
		occupiedTenuredAfter = Double.parseDouble(matcher.group(13));
		addDataPoint("VGCLabels.live.tenured.heap.after.gc", //$NON-NLS-1$
				occupiedTenuredAfter, "");
		tenuredSize = Double.parseDouble(matcher.group(14));
		addTenuredSize(tenuredSize);

		occupiedPermanentBefore = Double.parseDouble(matcher.group(15));
		addDataPoint("VGCLabels.live.permanent.heap.before.gc", occupiedPermanentBefore, ""); //$NON-NLS-1$
		occupiedPermanentAfter = Double.parseDouble(matcher.group(16));
		addDataPoint("VGCLabels.live.permanent.heap.after.gc", occupiedPermanentAfter, ""); //$NON-NLS-1$
		permanentSize = Double.parseDouble(matcher.group(17));
		addPermanentSize(permanentSize);
		
		// Pause is written in seconds. For example, 0.025 s becomes 25 ms.
		pause = Double.parseDouble(matcher.group(18)) * MILLISECONDS_PER_SECOND;
		addDataPoint("VGCLabels.pause.times.with.exclusive.access", pause, ""); //$NON-NLS-1$

		// flat heap size
		double flatHeapSize = nurserySize + tenuredSize + permanentSize;
		// Flat heap size is the sum of nursery, tenured and permanent sizes, which are parsed in
		// the lines above.
		addFlatSize(flatHeapSize);

		isSys = false;
	}

	/**
	 * Handles the 20-field layout: 1 is the type code, 3 the time in seconds, 5 the request size,
	 * 6 the tenure age, 7 to 9 eden before/after/size, 10 to 12 survivor before/after/size, 13 to
	 * 15 tenured, 16 to 18 permanent, 19 the pause and 20 the elapsed time, both in seconds.
	 */
	private void handle142line(Matcher matcher) { 
		isGoodData = true;
		double timestamp;
		double occupiedEdenBefore;
		double occupiedEdenAfter;
		double occupiedSurvivorBefore;
		double occupiedSurvivorAfter;
		double occupiedTenuredBefore;
		double occupiedTenuredAfter;
		double occupiedPermanentBefore;
		double occupiedPermanentAfter;
		String comment;

		double liveNurseryHeapBefore;
		double liveNurseryHeapAfter;

		double edenSize;
		double survivorSize;
		double tenuredSize;
		double permanentSize;	
		
		double nurserySize;
		
		// gcType is the first group, this is the int
		int hpScope = Integer.parseInt(matcher.group(1));
		timestamp = Double.parseDouble(matcher.group(3)) * MILLISECONDS_PER_SECOND;
		// Only a drop below half the previous time counts as a restart, and type 3 records never
		// trigger one. For example, with the previous time at 10000 ms, a record at 4000 ms logs a
		// restart but one at 6000 ms does not.
		if (timestamp < previousTimestamp / 2 && hpScope != 3) {
			logRestart();
		}
		setCurrentTimestamp(timestamp);

		// the translation to a VGC scope will be different since their scopes
		// are different
		int scope = -1;
		int reason = -1;

		// Type 1 is a scavenge, every other type below 7 (including 0 and negatives) is global,
		// and 7 and above are permanent.
		if (hpScope == 1) {
			scope = VGCGCScopes.nameToInt("scavenger"); //$NON-NLS-1$
		} else if (hpScope < 7) {
			scope = VGCGCScopes.nameToInt("global"); //$NON-NLS-1$
		} else {
			scope = VGCGCScopes.nameToInt("permanent"); //$NON-NLS-1$
		}

		// Types below 3 and type 4 are recorded as allocation failures. Type 3 and types 5 and
		// above are recorded with the other reason constant.
		if (hpScope < 3 || hpScope == 4) {
			reason = VGCGCReasons.AF_INT;
		} else {
			reason = VGCGCReasons.CON_INT;
		}

		
		addDataPoint("VGCLabels.gc.scopes", scope, matcher.group(1)); //$NON-NLS-1$
		addDataPoint("VGCLabels.gc.reasons", reason, matcher.group(1)); //$NON-NLS-1$
		
		// For type 3, the before values, request size, tenure age and all the size series are
		// skipped. Only the scope, reason and after values are recorded.
		if (hpScope != 3) {
			occupiedEdenBefore = Double.parseDouble(matcher.group(7));
			occupiedSurvivorBefore = Double.parseDouble(matcher.group(10));
			liveNurseryHeapBefore = occupiedEdenBefore
			+ occupiedSurvivorBefore;

			comment = MessageFormat.format(DERIVED_FROM_EDEN_0_AND_SURVIVOR_1,
					new String[] { String.valueOf(occupiedEdenBefore),
							String.valueOf(occupiedSurvivorBefore) });

			addDataPoint("VGCLabels.live.nursery.heap.before.gc", //$NON-NLS-1$
					liveNurseryHeapBefore, comment);

			addDataPoint("VGCLabels.request.sizes.which.triggered.failures", Double //$NON-NLS-1$
					.parseDouble(matcher.group(5)), "");

			occupiedTenuredBefore = Double.parseDouble(matcher.group(13));
			addDataPoint("VGCLabels.live.tenured.heap.before.gc", //$NON-NLS-1$
					occupiedTenuredBefore, "");
			tenuredSize = Double.parseDouble(matcher.group(15));
			addTenuredSize(tenuredSize);

			occupiedPermanentBefore = Double.parseDouble(matcher.group(16));
			addDataPoint("VGCLabels.live.permanent.heap.before.gc", occupiedPermanentBefore, ""); //$NON-NLS-1$
			permanentSize = Double.parseDouble(matcher.group(18));
			addPermanentSize(permanentSize);
		
			edenSize = Double.parseDouble(matcher.group(9));
			survivorSize = Double.parseDouble(matcher.group(12));
			nurserySize = edenSize + survivorSize;
			addNurserySize(edenSize, survivorSize);

			// tenure age
			addDataPoint("VGCLabels.tenure.age", Double.parseDouble(matcher //$NON-NLS-1$
					.group(6)), "");
			
			double flatHeapSize = nurserySize + tenuredSize + permanentSize;
			addFlatSize(flatHeapSize);
		}
		double elapsed = Double.parseDouble(matcher.group(20)) * MILLISECONDS_PER_SECOND;
		if (hpScope == 3) {
			// For type 3, the time is moved to the end of the elapsed period, so the after values
			// below are placed there. For example, 12.5 s plus 0.3 s elapsed gives 12800 ms. Other
			// types record pause (group 19) and elapsed as two pause series instead.
			setCurrentTimestamp(timestamp + elapsed);
		} else {
			addDataPoint("VGCLabels.pause.times.with.exclusive.access", Double //$NON-NLS-1$
					.parseDouble(matcher.group(19)) * MILLISECONDS_PER_SECOND, "");
			addDataPoint("VGCLabels.pause.times.without.exclusive.access", elapsed, ""); //$NON-NLS-1$

		}
		// note this is after
		occupiedEdenAfter = Double.parseDouble(matcher.group(8));
		occupiedSurvivorAfter = Double.parseDouble(matcher.group(11));

		liveNurseryHeapAfter = occupiedEdenAfter + occupiedSurvivorAfter;
		comment = MessageFormat.format(DERIVED_FROM_EDEN_0_AND_SURVIVOR_1,
				new String[] { String.valueOf(occupiedEdenAfter),
						String.valueOf(occupiedSurvivorAfter) });

		addDataPoint("VGCLabels.live.nursery.heap.after.gc", //$NON-NLS-1$
				liveNurseryHeapAfter, comment);

		occupiedTenuredAfter = Double.parseDouble(matcher.group(14));
		addDataPoint("VGCLabels.live.tenured.heap.after.gc", //$NON-NLS-1$
				occupiedTenuredAfter, "");

		occupiedPermanentAfter = Double.parseDouble(matcher.group(17));
		addDataPoint("VGCLabels.live.permanent.heap.after.gc", //$NON-NLS-1$
				occupiedPermanentAfter, "");
		
	}

	/**
	 * Writes a nursery "before" point only when the size from the last call differs from the size
	 * at the last swing point. previousPreviousNurserySize holds that swing value. Sizes 100, 100,
	 * 120, 120 give points 100, 100, none and 120: the first uses the current size because the
	 * previous one is still the -1 sentinel.
	 */
	private void addNurserySize(double edenSize, double survivorSize) {
		final double nurserySize = edenSize + survivorSize;
		if ((previousNurserySize > previousPreviousNurserySize)
				|| (previousNurserySize < previousPreviousNurserySize)) {

			// swing point
			if (previousNurserySize != -1) {
				addDataPoint("VGCLabels.nursery.size.before", previousNurserySize); //$NON-NLS-1$
			} else {
				addDataPoint("VGCLabels.nursery.size.before", nurserySize); //$NON-NLS-1$
			}

			this.previousPreviousNurserySize = previousNurserySize;
		}
		this.previousNurserySize = nurserySize;
		addDataPoint("VGCLabels.nursery.size", nurserySize, //$NON-NLS-1$
				MessageFormat.format(DERIVED_FROM_EDEN_0_AND_SURVIVOR_1,
						new String[] { String.valueOf(edenSize),
								String.valueOf(survivorSize) }));

	}

	private void addTenuredSize(double tenuredSize) {
		// Same swing-point rule as addNurserySize, written as a single inequality. The total
		// tenured "before" series gets a point on the first call and on the first call after a
		// size change.
		if (previousTenuredSize != previousPreviousTenuredSize) {
			// swing point
			if (previousTenuredSize != -1) {
				addDataPoint("VGCLabels.total.tenured.heap.before.gc", //$NON-NLS-1$
						previousTenuredSize);
			} else {
				addDataPoint("VGCLabels.total.tenured.heap.before.gc", //$NON-NLS-1$
						tenuredSize);
			}
			this.previousPreviousTenuredSize = previousTenuredSize;
		}

		this.previousTenuredSize = tenuredSize;
		addDataPoint("VGCLabels.tenured.heap.size", tenuredSize, ""); //$NON-NLS-1$

	}

	private void addFlatSize(double flatSize) {
		addDataPoint("VGCLabels.flat.heap.size", flatSize, ""); //$NON-NLS-1$
	}

	private void addPermanentSize(double permanentSize) {
		addDataPoint("VGCLabels.permanent.heap.size", permanentSize, ""); //$NON-NLS-1$
	}
	
	/**
	 * Records the fallback version text at variant level, unless a vmrelease header already set
	 * didVersion during parsing.
	 */
	protected void addVersion() {
		if (!didVersion) {
			String theLine = PRE_142_VERSION;
			UnstructuredData data = factory.createUnstructuredData(
					"VGCLabels.version", Messages //$NON-NLS-1$
					.getString("VGCLabels.version"), theLine); //$NON-NLS-1$
			sourceData.addData(data, DataLevel.VARIANT);
		}
	}

	protected String getSourceName() {
		return sourceName;
	}

	protected String getCategory() {
		return CATEGORY;
	}

	/**
	 * Tells the base parser that record times are offsets, measured from runningTimestamp, which
	 * the starttime header sets.
	 */
	protected boolean isTimeStampRelative() {
		return true;
	}

}
