/*
 * Turns a text log of allocation, tax and card-cleaning records into chart series, one series per
 * message label. parse resets per-run state, builds the axes and feeds each line to handleLine.
 * handleLine matches one of three record shapes and may read the following lines itself. Each
 * handler moves gcNumber and the shared xAxis to the record's position, then adds one y point per
 * captured number to a series created on first use. Once the stream ends, every series in tuples
 * is added to the SourceData at variant level.
 */
package com.ibm.java.diagnostics.visualizer.parser.tgc;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.XAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TGCParserImpl implements Parser {
	private static final String FINAL_CARDS_CLEANED_TOTAL = "TGCParserImpl.final.cards.cleaned.total";
	private static final String FINAL_CARDS_CLEANED_PHASE_2 = "TGCParserImpl.final.cards.cleaned.phase2";
	private static final String FINAL_CARDS_CLEANED_PHASE_1 = "TGCParserImpl.final.cards.cleaned.phase1";
	private static final String CONCURRENT_CARDS_CLEANED_TOTAL = "TGCParserImpl.concurrent.cards.cleaned.total";
	private static final String CONCURRENT_CARDS_CLEANED_PHASE_2 = "TGCParserImpl.concurrent.cards.cleaned.phase2";
	private static final String CONCURRENT_CARDS_CLEANED_PHASE_1 = "TGCParserImpl.concurrent.cards.cleaned.phase1";
	private static final String TLH_ALLOCATIONS = "TGCParserImpl.tlh.allocations";
	private static final String ALLOCATED_TLH_DISCARD = "TGCParserImpl.allocated.tlh.discard";
	private static final String ALLOCATED_TLH_SIZE = "TGCParserImpl.allocated.tlh.size";
	private static final String NON_TLH_ALLOCATIONS = "TGCParserImpl.non.tlh.allocations";
	private static final String NON_TLH_ALLOCATION_SIZE = "TGCParserImpl.non.tlh.size";
	private static final String NON_TLH_ALLOCATION_DISCARD = "TGCParserImpl.non.tlh.discard";
	private static final String NON_TLH_ALLOCATION_SEARCH = "TGCParserImpl.non.tlh.search";
	private static final String TOTAL_ALLOCATIONS = "TGCParserImpl.total.allocations";
	/**
	 * handleConcurrentAnalysis reads indexes 1 to 5 and pairs each with capture group index+1. So
	 * index 1 labels the 0% count (group 2) and index 5 labels the 100%+ count (group 6).
	 */
	private static final String[] ALLOCATIONS_PAYING_TAX = {"TGCParserImpl.allocations.0.tax", "TGCParserImpl.allocations.0.tax", "TGCParserImpl.allocations.25.tax", "TGCParserImpl.allocations.50.tax", "TGCParserImpl.allocations.75.tax", "TGCParserImpl.allocations.100.tax"};
	
	/**
	 * gcNumber starts at UNSET, and addPoint drops points while it stays there; parse sets it to 0
	 * before any line is read.
	 */
	private final static int UNSET = -1;
	
    private static final String TGC_PARSER_DOESN_T_KNOW_HOW_TO_PARSE = "TGC parser doesn't know how to parse "; //$NON-NLS-1$
    private final String className = this.getClass().getName();
    private final static String EMPTY_STRING = "";

    //First lines of interest
    private static final String TLH_ALLOCATION_ATTRIBUTES = "tlh allocation";
    private static final String CARD_CLEANING_FOR_LINE_START = "Card cleaning for";
    private static final String CONCURRENT_MARK_ANALYSIS_LINE_START = "Concurrent mark analysis";
    private static final String ALLOC_LINE_START = "<Alloc";

    /**
     * matches() must cover the whole line, so only spaces may follow the discard number before
     * '>'. For example, "<Alloc TLH: count 12, size 3456, ... discard 7 >" yields groups 12, 3456
     * and 7.
     */
    private static final Pattern ALLOC_REGEX = Pattern.compile("<Alloc TLH: count ([0-9][0-9]*), size ([0-9][0-9]*),.*discard ([0-9][0-9]*) *>");
    /**
     * The leading ".*" lets this match any prefix before "non-TLH:"; the four groups are count,
     * search, size and discard, in that order.
     */
    private static final Pattern NON_TLH_ALLOC_REGEX = Pattern.compile(".*non-TLH: count ([0-9][0-9]*), search ([0-9][0-9]*), size ([0-9][0-9]*), discard ([0-9][0-9]*) *>");
    /**
     * Each " *" after a single space allows one or more spaces before the next field; at least one
     * space must separate 50% and 75%.
     */
    private static final Pattern CONCURRENT_ANALYSIS_REGEX = Pattern.compile("Concurrent mark analysis: Total Allocations: ([0-9][0-9]*) Tax Paid 0%: ([0-9][0-9]*) 25%: ([0-9][0-9]*) 50%: ([0-9][0-9]*)  *75%: ([0-9][0-9]*) 100%\\+: ([0-9][0-9]*)");
    private static final Pattern CARD_CLEANING_REGEX = Pattern.compile("Card cleaning for GC\\(([0-9][0-9]*)\\)");
    /**
     * The line must start with two spaces and end with one trailing space, as must the final-cards
     * line below; otherwise the match fails.
     */
    private static final Pattern CARD_CLEANING_REGEX_3 = Pattern.compile("  concurrent cards cleaned: Phase1= \"([0-9][0-9]*)\" Phase2= \"([0-9][0-9]*)\" Total= \"([0-9][0-9]*)\" ");
    private static final Pattern CARD_CLEANING_REGEX_4 = Pattern.compile("  final cards cleaned: Phase1= \"([0-9][0-9]*)\" Phase2= \"([0-9][0-9]*)\" Total= \"([0-9][0-9]*)\" ");

    /**
     * Checked only by isParseableSource, which hands all four markers to the source at once.
     */
    private static final String[] IS_PARSEABLE_CRITERIA_STRINGS = {
    	ALLOC_LINE_START,
    	TLH_ALLOCATION_ATTRIBUTES,
    	CARD_CLEANING_FOR_LINE_START,
    	CONCURRENT_MARK_ANALYSIS_LINE_START
    };
	private static final String ENTRY = Messages.getString("TGCParserImpl.entry"); //$NON-NLS-1$

	/**
	 * Maps each message label to its series builder; parse replaces the map, so series never carry
	 * over from an earlier parse.
	 */
	private Map<String, TupleDataBuilder> tuples = null;
	
	private YDataAxis numberAxis;
	
	private static final String CATEGORY = "TGC";
    private static final DataFactory factory = DataFactory.getFactory(CATEGORY);
    
    /**
     * Shared axis definition; each parse derives its own xAxis data axis from it for the source
     * being read.
     */
    private static final XAxis X_AXIS = factory.createXAxis("TGCParserImpl.entry", ENTRY, VGCAxes.GC_NUMBER); //$NON-NLS-1$
    
    /**
     * Position i holds the y axis for ALLOC_REGEX group i+1: the count goes on the number axis,
     * size and discard on the bytes axis. allocLine2Axes follows the same rule for
     * NON_TLH_ALLOC_REGEX, with count and search on numbers.
     */
    private YDataAxis[] allocLine1Axes;
	private YDataAxis[] allocLine2Axes;
 
	//This is incremented as entries are discovered.
	private int gcNumber = UNSET; 
	
	private static final Logger TRACE = LogFactory.getTrace(TGCParserImpl.class);
	
	private XDataAxis xAxis;
	
	
	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "isParseableSource");
		boolean answer = source.containsWithinReasonableDistanceOfStart(IS_PARSEABLE_CRITERIA_STRINGS);
		TRACE.exiting(className, "isParseableSource");
		return answer;
	}
	
	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse");
		// Counting restarts at 0, so the first alloc or concurrent record gets x = 1.
		gcNumber = 0;
		SourceData sourceData = null;
		
    	numberAxis = VGCAxes.prepareNumberAxis(properties);
    	YDataAxis bytesAxis = VGCAxes.prepareBytesAxis(properties);
    	
    	
    	// Built inside parse because both y axes depend on the output properties passed in.
    	allocLine1Axes = new YDataAxis[] {numberAxis, bytesAxis, bytesAxis};
    	allocLine2Axes = new YDataAxis[] {numberAxis, numberAxis, bytesAxis, bytesAxis};

		xAxis = X_AXIS.createDataAxis(source, false, properties);
    	
    	tuples = new HashMap<String, TupleDataBuilder>();
    	try {
    		String variantIdentifier = source.getVariantIdentifier();
    		sourceData = SourceDataFactory.getFactory().createSourceData(variantIdentifier);
    	
    		BufferedReader reader = source.getSafeBufferedStreamReader();
			String line = reader.readLine();
			while (line != null) {
				// handleLine may consume extra lines from the same reader, so the next readLine
				// here resumes after them.
				handleLine(sourceData, line, reader);
				line = reader.readLine();
			}

			// HashMap iteration order is unspecified, so the order in which series reach
			// sourceData is not fixed.
			Iterator<String> labels = tuples.keySet().iterator();
			while (labels.hasNext()) {
				String label = labels.next();
				TupleData tupleData = tuples.get(label);
				sourceData.addData(tupleData, DataLevel.VARIANT);
			}
			
			reader.close();
		} catch (IOException ie) {
			// Read failures surface as the visualizer's own checked exception, wrapping the
			// IOException.
			throw new GCAndMemoryVisualizerException(ie);
		}

		TRACE.exiting(className, "parse");
		return sourceData;
	}

	private void handleLine(SourceData sourceData, String line, BufferedReader reader) throws IOException {
		// Empty lines are skipped without reading ahead.
		if (line.length() > 0) {
			Matcher allocs = ALLOC_REGEX.matcher(line);
			if (allocs.matches()) {
				// The next line is always consumed as the non-TLH partner. If it does not match
				// there, it is not passed back through handleLine.
				handleAlloc(allocs, reader.readLine());

			} else {
				Matcher concurrents = CONCURRENT_ANALYSIS_REGEX.matcher(line);
				if (concurrents.matches()) {
					handleConcurrentAnalysis(concurrents);

				} else {
					Matcher cleaning = CARD_CLEANING_REGEX.matcher(line);
					if (cleaning.matches()) {
						// Java evaluates arguments left to right, so these are the next three
						// lines in order. The first is passed through but handleCardCleaning never
						// examines it.
						handleCardCleaning(cleaning, reader.readLine(), reader.readLine(), reader.readLine());

					} else {
						// The level check avoids building the message when finest tracing is off.
						if (TRACE.isLoggable(Level.FINEST))
							TRACE.finest(new StringBuilder(TGC_PARSER_DOESN_T_KNOW_HOW_TO_PARSE).append(line).toString());
					}
				}
			}
		}
	}

	private void handleAlloc(Matcher allocMatcher, String nonTlhLine) {
		// The x position is set before any point is added, because addDataPoint below is given
		// only a y value and a label.
		gcNumber ++;
		xAxis.setX(gcNumber);
		int index;
		String label;
		String group;
		TupleData tupleData;
		
		index = 0;
		label = TLH_ALLOCATIONS;
		group = allocMatcher.group(index+1);
		tupleData = getTupleData(label, allocLine1Axes, index);
		addPoint(group, tupleData);

		index++;
		label = ALLOCATED_TLH_SIZE;
		group = allocMatcher.group(index+1);
		tupleData = getTupleData(label, allocLine1Axes, index);
		addPoint(group, tupleData);

		index++;
		label = ALLOCATED_TLH_DISCARD;
		group = allocMatcher.group(index+1);
		tupleData = getTupleData(label, allocLine1Axes, index);
		addPoint(group, tupleData);

		// A null partner means the alloc line was the last in the stream; the TLH points are kept
		// either way.
		if (nonTlhLine != null && nonTlhLine.length() > 0) { 
			Matcher nonTLHallocs = NON_TLH_ALLOC_REGEX.matcher(nonTlhLine);
			if (nonTLHallocs.matches()) {
				index = 0;
				label = NON_TLH_ALLOCATIONS;
				group = nonTLHallocs.group(index+1);
				tupleData = getTupleData(label, allocLine2Axes, index);
				addPoint(group, tupleData);

				index++;
				label = NON_TLH_ALLOCATION_SEARCH;
				group = nonTLHallocs.group(index+1);
				tupleData = getTupleData(label, allocLine2Axes, index);
				addPoint(group, tupleData);

				index++;
				label = NON_TLH_ALLOCATION_SIZE;
				group = nonTLHallocs.group(index+1);
				tupleData = getTupleData(label, allocLine2Axes, index);
				addPoint(group, tupleData);

				index++;
				label = NON_TLH_ALLOCATION_DISCARD;
				group = nonTLHallocs.group(index+1);
				tupleData = getTupleData(label, allocLine2Axes, index);
				addPoint(group, tupleData);
			}
		}
	}

	/**
	 * Picks the y axis that belongs to the capture group at this index.
	 */
	private TupleData getTupleData(String label, YDataAxis[] axes, int index) {
		return getTupleData(label, axes[index]);
	}
	
	/**
	 * The first call for a label builds a series on the shared xAxis and the given y axis, titled
	 * from Messages. Later calls return that series unchanged and ignore the yAxis argument.
	 */
	private TupleData getTupleData(String label, YDataAxis yAxis) {
		TupleData tupleData;
		tupleData = tuples.get(label);
		if (tupleData == null) {
			final AxisPair axisPair = factory.createAxisPair(xAxis, yAxis);
			TupleDataBuilder newTupleData = factory.createTupleData(label, Messages.getString(label), axisPair);
			newTupleData.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.NONE, null));
			tuples.put(label, newTupleData);
			tupleData = newTupleData;
		}
		return tupleData;
	}

	private final void addPoint(String tempgroup, TupleData tupleData) {
		// Groups hold digits only, so parseDouble cannot fail here; counts beyond int range still
		// parse as doubles.
		final double yvalue = Double.parseDouble(tempgroup);
		if (gcNumber > UNSET) {
			tupleData.addDataPoint(yvalue, EMPTY_STRING);
		}
	}

	private void handleConcurrentAnalysis(Matcher concurrentMatcher) {
		gcNumber ++;
		xAxis.setX(gcNumber);
		
		String label = TOTAL_ALLOCATIONS;
		String group = concurrentMatcher.group(1);
		TupleData tupleData = getTupleData(label, numberAxis);
		addPoint(group, tupleData);

		// Covers the five tax buckets, groups 2 to 6, all on the number axis.
		for (int index = 1; index < 6; index++) {
			label = ALLOCATIONS_PAYING_TAX[index];
			group = concurrentMatcher.group(index+1);
			tupleData = getTupleData(label, numberAxis);
			addPoint(group, tupleData);
		}
	}

	private void handleCardCleaning(Matcher cleaningMatcher, String line2, String line3,
			String line4) {
		// Unlike the other handlers, this one sets the GC number from the record instead of
		// counting. After "Card cleaning for GC(42)", the next alloc record gets x = 43. Digit
		// strings beyond int range make parseInt throw NumberFormatException, which nothing here
		// catches.
		gcNumber = Integer.parseInt(cleaningMatcher.group(1));
		xAxis.setX(gcNumber);
		
		// A null line becomes an empty string, which cannot match, so the method returns with no
		// points added.
		Matcher line3Matcher = CARD_CLEANING_REGEX_3.matcher(line3 == null ? EMPTY_STRING : line3);
		if (!line3Matcher.matches()) {
			return;
		}
		String label;
		String group;
		TupleData tupleData;
		label = CONCURRENT_CARDS_CLEANED_PHASE_1;
		group = line3Matcher.group(1);
		tupleData = getTupleData(label, numberAxis);
		addPoint(group, tupleData);
		label = CONCURRENT_CARDS_CLEANED_PHASE_2;
		group = line3Matcher.group(2);
		tupleData = getTupleData(label, numberAxis);
		addPoint(group, tupleData);
		label = CONCURRENT_CARDS_CLEANED_TOTAL;
		group = line3Matcher.group(3);
		tupleData = getTupleData(label, numberAxis);
		addPoint(group, tupleData);

		
		// The final-cards line is checked only after the concurrent line matched; if it fails, the
		// three concurrent points are kept.
		Matcher line4Matcher = CARD_CLEANING_REGEX_4.matcher(line4 == null ? EMPTY_STRING : line4);
		if (!line4Matcher.matches()) {
			return;
		}
		label = FINAL_CARDS_CLEANED_PHASE_1;
		group = line4Matcher.group(1);
		tupleData = getTupleData(label, numberAxis);
		addPoint(group, tupleData);
		label = FINAL_CARDS_CLEANED_PHASE_2;
		group = line4Matcher.group(2);
		tupleData = getTupleData(label, numberAxis);
		addPoint(group, tupleData);
		label = FINAL_CARDS_CLEANED_TOTAL;
		group = line4Matcher.group(3);
		tupleData = getTupleData(label, numberAxis);
		addPoint(group, tupleData);
	}
	
	
	/**
	 * Returns the text after the last occurrence of substring. If substring is absent, lastIndexOf
	 * gives -1. For line "abc" and absent "xy", the start is -1+2 = 1, giving "bc".
	 */
	protected String stringAfter(String line, String substring) {
		int index = line.lastIndexOf(substring);
		return line.substring(index+substring.length());
	}
	
	/**
	 * Uses the last endChar and the last startChar before it. For "a(b)c(d)e" with '(' and ')',
	 * endIndex is 7 and the start is 5, giving "d".
	 */
	protected String stringBetween(String line, char startChar, char endChar) {
		int endIndex = line.lastIndexOf(endChar);
		return line.substring(line.lastIndexOf(startChar, endIndex)+1, endIndex);
	}
	
	/**
	 * Returns null when either marker is absent. Otherwise it searches backward from the last end
	 * for the nearest start and returns the text between them.
	 */
	protected String stringBetween(String line, String start, String end) {
		if (!contains(line, start)) {
			return null;
		}
		if (!contains(line, end)) {
			return null;
		}
		int endIndex = line.lastIndexOf(end);
		return line.substring(line.lastIndexOf(start, endIndex)+start.length(), endIndex);
	}
	
	/**
	 * Treats a null text as not containing part; otherwise this is an indexOf check.
	 */
	protected boolean contains(String text, String part) {
		if (text != null) {
			if (text.indexOf(part)!=-1) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
