/*
 * Turns a text report of per-process memory segments into five byte-valued time series: in use,
 * pinned, paging space, virtual and reserved address range. parse feeds each line to handleLine.
 * Until an interval is known, header lines supply the start time and the sampling interval. Each
 * process line closes the previous sample by flushing the running totals into the tuples, then
 * moves the X value on. Segment lines add to the running totals straight away, while vsid lines
 * wait for their Addr Range line and count only if a source(s)= line in the same sample names
 * them.
 */
package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.StructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.memory.util.Messages;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.sovereign.InstanceSovereignVGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstanceSVMonParser extends NativeMemoryParser {
	
	//system
	private static final int MILLISECONDS_PER_SECOND = 1000;	
	
	private static final String DASH = "-"; //$NON-NLS-1$
	public static final String COMMAND_TEMPLATE = "{0} command"; //$NON-NLS-1$
	
	//measurements
	private static final int KILOBYTES = 1024;
	/**
	 * 1024 * 1024 = 1048576, and GIGABYTES is 1024 times that, 1073741824, which still fits in an
	 * int.
	 */
	private static final int MEGABYTES = KILOBYTES * KILOBYTES;
	private static final int GIGABYTES = KILOBYTES * MEGABYTES;
	private static final int SHORT_PAGE_SIZE = 4 * KILOBYTES;
	/**
	 * 1024 * 1024 / 16 = 65536 bytes, used for segments whose page-size column is "m".
	 */
	private static final int MEDIUM_PAGE_SIZE = KILOBYTES * KILOBYTES/16;
	/**
	 * 16777216 bytes, used for "l" or "L" segments and for process lines whose last flag is "Y".
	 */
	private static final int LARGE_PAGE_SIZE = KILOBYTES* KILOBYTES*16;
	/**
	 * Zero, so segments with page size "h" contribute no bytes, and an Addr Range line right after
	 * an esid "0" or "h" line adds nothing either.
	 */
	private static final int HUGE_PAGE_SIZE = 0;
	
	public static final String HEADER = "Vsid      Esid Type Description "; //$NON-NLS-1$
	
	//characters/strings
	private static final String WHITESPACE = "\\s*"; //$NON-NLS-1$
	private static final String NUMBER = "([0-9][0-9]*)"; //$NON-NLS-1$
	/**
	 * Digits or a lone dash; convertToNumber reads the dash as zero.
	 */
	private static final String BLANKABLE_NUMBER = "([0-9\\-][0-9]*)"; //$NON-NLS-1$
	/**
	 * Exactly one character: a dash marks a vsid line and "0" a segment that is skipped.
	 */
	private static final String ESID = "([0-9a-fA-F-])"; //$NON-NLS-1$
	private static final String SPURIOUS_ASTERISK = "[ *]"; //$NON-NLS-1$
	private static final String CHAR = "([a-zA-Z])"; //$NON-NLS-1$
	/**
	 * One letter or dash, optionally followed by "m", so "sm" matches as well.
	 */
	private static final String PSIZE = "([a-zA-Z-]m?)"; //$NON-NLS-1$
	private static final String HEX = "([0-9a-fA-F][0-9a-fA-F]*)"; //$NON-NLS-1$
	private static final String PROCESSNAME = "(\\S*)"; //$NON-NLS-1$
	/**
	 * Description text may contain spaces, so the match relies on backtracking to leave the
	 * page-size letter and the four counts for the later groups.
	 */
	private static final String SPACEY_ADDRESSY_STRING = "([a-zA-Z0-9][a-zA-Z0-9/,:()_= -]* ]*)"; //$NON-NLS-1$
	
	/**
	 * Fields are vsid, marker, esid, description, page size, then in-use, pinned, paging-space and
	 * virtual page counts; matches() requires the whole line to fit.
	 */
	private static final Pattern LINE_PATTERN = Pattern.compile(WHITESPACE+HEX+WHITESPACE+SPURIOUS_ASTERISK+WHITESPACE+
			ESID+WHITESPACE+SPACEY_ADDRESSY_STRING+WHITESPACE+
			PSIZE+WHITESPACE+BLANKABLE_NUMBER+WHITESPACE+BLANKABLE_NUMBER+WHITESPACE+BLANKABLE_NUMBER+WHITESPACE+BLANKABLE_NUMBER+WHITESPACE);
	private static final int VSID_POS = 1;
	private static final int ESID_POS = 2;
	private static final int SEGMENTTEXT_POS = 3;
	private static final int PAGESIZE_POS = 4;
	private static final int INUSE_POS = 5;
	private static final int PINNED_POS = 6;
	private static final int PAGESPACE_POS = 7;
	private static final int VIRTUAL_POS = 8;
	
	/**
	 * Process summary line: pid, command, four counts and three single-letter flags, giving groups
	 * 1 to 9.
	 */
	private static final Pattern PROCESS_PATTERN = Pattern.compile(WHITESPACE+NUMBER+WHITESPACE+PROCESSNAME+WHITESPACE+NUMBER+WHITESPACE+NUMBER+WHITESPACE+NUMBER+WHITESPACE+NUMBER+WHITESPACE+
			CHAR+WHITESPACE+CHAR+WHITESPACE+CHAR+WHITESPACE);
	
	/**
	 * Group 1 holds every "start..end" range joined by colons, for splitting in handleLine.
	 */
	private static final Pattern RANGE_PATTERN = Pattern.compile(WHITESPACE+"Addr Range:"+WHITESPACE //$NON-NLS-1$
			+ "("+NUMBER+".." //$NON-NLS-1$
			+  NUMBER+"(" //$NON-NLS-1$
			+  WHITESPACE + ":" //$NON-NLS-1$
			+  WHITESPACE + NUMBER + ".." //$NON-NLS-1$
			+  NUMBER + ")*)" //$NON-NLS-1$
			+ WHITESPACE);

	//for tracking range sources
	private static final Pattern SOURCES_PATTERN = Pattern.compile(WHITESPACE+"source\\(s\\)="
			+ "("+HEX+"(, "+HEX+")*)" 
			+ WHITESPACE);

	/**
	 * Interval in seconds; "inte[r]*val" accepts any number of r's, including none.
	 */
	private static final Pattern INTERVAL_PATTERN = Pattern.compile("inte[r]*val\\s*="+WHITESPACE+NUMBER,Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	
	private static final Pattern DATE_PATTERN = Pattern.compile(
			NUMBER        // hour
			+":"
			+NUMBER+":"   // minute
			+NUMBER       // second
			+WHITESPACE
			+CHAR
			+CHAR
			+CHAR         // three-letter abbreviation
			+WHITESPACE
			+"[0-9][0-9][0-9][0-9]"); // four digit year
	
	/**
	 * Absolute time in seconds; handleLine multiplies it by 1000.
	 */
	private static final Pattern SECONDS_PATTERN = Pattern.compile(
			"timestamp"+WHITESPACE+"="+WHITESPACE+NUMBER,Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

	
	private static final Logger TRACE = LogFactory.getTrace(InstanceSovereignVGCParser.class);
	
	/**
	 * One series per measurement, all on pagesAxisPair and all registered in allTuples by
	 * createTuple.
	 */
	private TupleDataBuilder inUseTuple;
	private TupleDataBuilder pinnedTuple;
	private TupleDataBuilder virtualTuple;
	private TupleDataBuilder reservedAddressTuple;
	private TupleDataBuilder pageSpaceTuple;
	
	/**
	 * Byte totals for the current sample; a total still negative at flush time is not recorded.
	 */
	private double runningVirtual = UNSET;
	private double runningReserved = UNSET;
	private double runningInuse = UNSET;
	private double runningPinned = UNSET;
	private double runningPageSpace = UNSET;
	/**
	 * Milliseconds; while UNSET, handleLine keeps looking for time and interval lines.
	 */
	private double interval = UNSET;
	private AxisPair pagesAxisPair;
	/**
	 * Page size of the last segment or vsid line, applied to the Addr Range lines that follow it.
	 */
	private double pageSize = SHORT_PAGE_SIZE;
	/**
	 * Shared with the memory axis, so a new page size changes how that axis shows pages.
	 */
	private PageSizeUnitConverter pageSizeConverter;
	
	private static final String AIX = "aix"; //$NON-NLS-1$
	
	/**
	 * Byte totals for one vsid, held until its Addr Range line arrives and then kept in
	 * vsidInfoMap.
	 */
	static class VsidInfo {		
		public double inUse;
		public double pinned;
		public double pageSpace;
		public double virtual;
		public double reserved;
	}
		
	//for tracking Addr Range Sources
	private HashMap<String, VsidInfo> vsidInfoMap = new HashMap<String, VsidInfo>();
	/**
	 * Vsids named by source(s)= lines in the current sample; as a set, a vsid named twice is
	 * counted once.
	 */
	private HashSet<String> sourcesSet = new HashSet<String>();
	/**
	 * The vsid line still waiting for its Addr Range line; null means range lines belong to a
	 * segment.
	 */
	private String currentVsid;
	private VsidInfo currentVsidInfo;

	/**
	 * Any exception makes this return null; otherwise tuples and platform data are added only if
	 * at least one process line matched.
	 */
	public SourceData parse(final Source source, final OutputProperties properties) throws GCAndMemoryVisualizerException {
		TRACE.entering(className,PARSE_METHOD);
		isGoodData = false;
		// Must run before createTuple, which adds each tuple to allTuples.
		initialiseTuples();
		xAxis = NativeMemoryAxes.prepareXAxis(source, properties);
		final YDataAxis memoryAxis = NativeMemoryAxes.preparePagesMemoryAxis(properties);
		// Starts at 4096-byte pages; each process line may switch it to 16 MB pages.
		pageSizeConverter = new PageSizeUnitConverter(SHORT_PAGE_SIZE);
		memoryAxis.addUnitConverter(pageSizeConverter);
		pagesAxisPair = factory.createAxisPair(xAxis, memoryAxis);
		inUseTuple = createTuple(NativeMemoryLabels.MEMORY_IN_USE, pagesAxisPair);
		pinnedTuple = createTuple(NativeMemoryLabels.PINNED_MEMORY, pagesAxisPair);
		pageSpaceTuple = createTuple(NativeMemoryLabels.PAGE_SPACE, pagesAxisPair);
		virtualTuple = createTuple(NativeMemoryLabels.VIRTUAL, pagesAxisPair);
		reservedAddressTuple = createTuple(NativeMemoryLabels.RESERVED_ADDRESS, pagesAxisPair);
				
		//report mean, min and max for each tuple
		inUseTuple.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,new TupleMetaData.TableField[]{TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX}));
		pinnedTuple.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,new TupleMetaData.TableField[]{TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX}));
		pageSpaceTuple.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,new TupleMetaData.TableField[]{TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX}));
		virtualTuple.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,new TupleMetaData.TableField[]{TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX}));
		reservedAddressTuple.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,new TupleMetaData.TableField[]{TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX}));
		
		final StructuredDataBuilder builder = hiddenFactory.createStructuredData(PLATFORM, PLATFORM);
		builder.put("1", AIX); //$NON-NLS-1$
		final BufferedReader reader;
		try {
			String nickname = source.getVariantIdentifier();
			sourceData = SOURCE_DATA_FACTORY.createSourceData(nickname);
			reader = source.getSafeBufferedStreamReader();
			String line = reader.readLine();
			while(line != null) {
				handleLine(line,reader);
				line = reader.readLine();
			}
			// Flushes the last sample, which no later process line will close.
			if (isGoodData) {
				addRunningTotalsToTuples();
				sourceData.addData((StructuredData) builder, DataLevel.VARIANT);
				writeOutSourceData();
			}			
			xAxis.updateNormalisation(sourceData);
			reader.close();
		} catch (final Exception e) {
			TRACE.log(Level.WARNING, e.toString(), e); 
			sourceData = null;
		}
		
		TRACE.exiting(className, PARSE_METHOD);
		return sourceData;
	}

	private void handleLine(final String line, final BufferedReader reader) {		
		if (interval == UNSET) {
			final Matcher dateMatcher = DATE_PATTERN.matcher(line);
			final Matcher secondsMatcher = SECONDS_PATTERN.matcher(line);
			// A date line takes precedence over a timestamp line; either sets the start time to
			// which each sample adds the interval.
			if (dateMatcher.find()) {
				runningTimestamp = AIXDateConverter.parseDate(line);
			} else if (secondsMatcher.find()) {
				runningTimestamp = Long.parseLong(secondsMatcher.group(1)) * MILLISECONDS_PER_SECOND;
			} else {
				final Matcher intervalLine = INTERVAL_PATTERN.matcher(line);
				if (intervalLine.find()) {
					interval = MILLISECONDS_PER_SECOND * Double.parseDouble(intervalLine.group(1));
				}
			}
		}
		final Matcher processLine = PROCESS_PATTERN.matcher(line);
		if (processLine.matches()) {
			// Flushes before the X value moves on, so the previous sample's totals land at its own
			// timestamp.
			addRunningTotalsToTuples();
			// With no interval line seen, samples are 60000 ms apart and the header search stops.
			if (interval < 0) {
				interval = 60000; //default interval
			}
			// The first sample sits one interval after the start, e.g. start 0 with a 5 s interval
			// gives 5000, 10000 and so on.
			runningTimestamp += interval;
			xAxis.setX(runningTimestamp);
			isGoodData = true;
			final String command = processLine.group(2);			
			sourceData.setVariantIdentifier(MessageFormat.format(COMMAND_TEMPLATE, command));
			// Local value for the axis converter only; the pageSize field used for segment lines
			// is not changed here.
			int pageSize = SHORT_PAGE_SIZE;
			if ("Y".equals(processLine.group(9))) { //$NON-NLS-1$
				pageSize = LARGE_PAGE_SIZE;
			}
			pageSizeConverter.setPageSize(pageSize);
			return;
		}
		
		final Matcher reasonLine = LINE_PATTERN.matcher(line);
		if (reasonLine.matches()) {
			final String esid = reasonLine.group(ESID_POS);
			final String pageSizeDescription = reasonLine.group(PAGESIZE_POS);
			// Reset for every segment or vsid line so no size carries over from an earlier line.
			pageSize = SHORT_PAGE_SIZE;
			// Esid "0" lines change no totals and leave currentVsidInfo as it was, but pageSize
			// stays 0 for following range lines.
			if (esid.equals("0")) { //$NON-NLS-1$
				pageSize = HUGE_PAGE_SIZE;
			} else {
				// Only "l" ignores case; "s", "-" and other letters keep 4096 bytes.
				if ("m".equals(pageSizeDescription)) { //$NON-NLS-1$
					pageSize = MEDIUM_PAGE_SIZE;
				} else if ("l".equalsIgnoreCase(pageSizeDescription)) { //$NON-NLS-1$
					pageSize = LARGE_PAGE_SIZE;
				} else if ("h".equals(pageSizeDescription)) { //$NON-NLS-1$
					pageSize = HUGE_PAGE_SIZE;
				} else if ("sm".equals(pageSizeDescription)) { //$NON-NLS-1$
					pageSize = SHORT_PAGE_SIZE;
				}
				// Pages times bytes per page, e.g. 10 pages at "m" gives 10 * 65536 = 655360
				// bytes.
				double inUse = pageSize*convertToNumber(reasonLine.group(INUSE_POS));
				double pinned = pageSize*convertToNumber(reasonLine.group(PINNED_POS));
				double pageSpace = pageSize*convertToNumber(reasonLine.group(PAGESPACE_POS));
				double virtual = pageSize*convertToNumber(reasonLine.group(VIRTUAL_POS));
				// A vsid line is held, not added, because it counts only once an Addr Range line
				// puts it in vsidInfoMap and a source(s)= line names it.
				if (esid.equals(DASH)) {
					//this is a vsid line
					currentVsidInfo = new VsidInfo();
					currentVsidInfo.inUse = inUse;
					currentVsidInfo.pageSpace = pageSpace;
					currentVsidInfo.pinned = pinned;
					currentVsidInfo.virtual = virtual;
					currentVsid = reasonLine.group(VSID_POS);					
				} else { //is segment
					runningInuse += inUse;
					runningPinned += pinned;
					runningPageSpace += pageSpace;
					runningVirtual += virtual;				
					// A following range line now belongs to this segment.
					currentVsidInfo = null;
				}
			}
			
		} else {
			//It's possibly a range line
			final Matcher rangeMatcher = RANGE_PATTERN.matcher(line);
			if (rangeMatcher.matches()) {
				// Counts are inclusive, e.g. "0..9 : 20..29" gives 10 + 10 = 20 pages.
				String[] ranges = rangeMatcher.group(1).split(" : "); //$NON-NLS-1$				
				double rangeTotal = 0;
				for (int i=0;i<ranges.length;i++) {
					String[] range = ranges[i].split("\\.\\."); //$NON-NLS-1$
					// Pieces that do not split into exactly two numbers are ignored.
					if (range.length == 2) {
						double rangeStart = Double.parseDouble(range[0]);
						double rangeEnd = Double.parseDouble(range[1]);
						rangeTotal += rangeEnd - rangeStart + 1;
					}				
				}
				if (currentVsidInfo == null) {
					//this is a range line from a segment
					runningReserved += pageSize*rangeTotal;
				} else {
					//this is a range line from a vsid
					//put the current vsid in the map with the reserved total
					currentVsidInfo.reserved = pageSize*rangeTotal;
					// A vsid line with no range line after it never reaches the map, so it is
					// never counted.
					vsidInfoMap.put(currentVsid, currentVsidInfo);
					// Further range lines before the next vsid line are added to the segment
					// reserved total.
					currentVsidInfo = null;
				}
			}
			// Checked on every line that is not a segment line, whether or not the range pattern
			// matched.
			final Matcher sourcesMatcher = SOURCES_PATTERN.matcher(line);
			if (sourcesMatcher.matches()) {								
				final String[] sources = sourcesMatcher.group(1).split(", "); //$NON-NLS-1$
				for (int i=0;i<sources.length;i++) {
					sourcesSet.add(sources[i]);
				}
			}
		}		
	}

	/**
	 * Go through the set of sources and add the totals of each recorded vsid
	 * to the running totals, then add every running total to its tuple
	 * and reset it.
	 */
	private void addRunningTotalsToTuples() {		
		// Order within a sample does not matter: a vsid is found here if its lines and its
		// source(s)= line both came since the last flush.
		final Iterator<String> iter = sourcesSet.iterator();
		while (iter.hasNext()) {
			final String source = iter.next();
			final VsidInfo vsidInfo = vsidInfoMap.get(source);
			if (vsidInfo != null) {
				runningInuse += vsidInfo.inUse;
				runningPinned += vsidInfo.pinned;
				runningPageSpace += vsidInfo.pageSpace;
				runningVirtual += vsidInfo.virtual;
				runningReserved += vsidInfo.reserved;
			}						
		}		
		// Cleared so that each vsid counts in one sample only.
		vsidInfoMap.clear();
		sourcesSet.clear();
		addTotalToTuple(runningReserved, reservedAddressTuple, currentComment);
		runningReserved = UNSET;
		addTotalToTuple(runningInuse, inUseTuple, currentComment);
		runningInuse = UNSET;
		addTotalToTuple(runningPinned, pinnedTuple, currentComment);
		runningPinned = UNSET;
		addTotalToTuple(runningPageSpace, pageSpaceTuple, currentComment);
		runningPageSpace = UNSET;
		addTotalToTuple(runningVirtual, virtualTuple, currentComment);
		runningVirtual = UNSET;
	}
	
	private static void addTotalToTuple(double runningTotal, TupleDataBuilder tuple, String comment) {
		// A negative total, including UNSET, means no data, so no point is added.
		if (runningTotal >= 0) {
			tuple.addDataPoint(runningTotal, comment);
		}
	}
	
	/**
	 * Any other text must parse as a number; otherwise the exception ends parsing and parse
	 * returns null.
	 */
	private double convertToNumber(final String string) {
		if (DASH.equals(string)) {
			return 0;
		}
		return Double.parseDouble(string);
	}

	/**
	 * The label is a message key; Messages supplies the displayed name, and the tuple is
	 * registered for writeOutSourceData.
	 */
	private TupleDataBuilder createTuple(final String label, final AxisPair axisPair) {
		final TupleDataBuilder tuple = factory.createTupleData(label, Messages.getString(label), axisPair);		
		allTuples.add(tuple);
		return tuple;
	}

}
