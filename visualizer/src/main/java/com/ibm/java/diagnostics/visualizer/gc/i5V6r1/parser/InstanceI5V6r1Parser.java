/*
 * Turns a plain-text GC log, read as entries of "tag . . . : value" lines grouped under section
 * titles, into chartable tuples attached to a SourceData. parse drives the work: it builds the tag
 * lookup table and the tuples, then calls parseEntry repeatedly, which uses readLine, getRawTag,
 * getValue and convertTime to fill one HashMap per entry with "Section:Field" keys. The entries
 * are then replayed in cycle-number order, with wrap-around, and each field is pushed into its
 * tuple at the entry's start time. The lookup table and tuples must exist before any entry is
 * read, and xAxis.setX must run before the points of each entry are added.
 */
package com.ibm.java.diagnostics.visualizer.gc.i5V6r1.parser;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;
import com.ibm.java.diagnostics.visualizer.gc.i5classic.parser.InstanceI5ClassicParser;
import com.ibm.java.diagnostics.visualizer.gc.i5support.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCPlainTextParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCNumberConverter;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tuple factories (factory, heapFactory, pauseFactory) and className come from
 * VGCPlainTextParser; each of the three create helpers here uses one of them.
 */
public class InstanceI5V6r1Parser extends VGCPlainTextParser {

	/**
	 * Used only to log severe failures in parse; routine warnings and fine-level tracing go
	 * through TRACE instead.
	 */
	private final Logger LOGGER = LogFactory.getTrace(Parser.class);

	// The source data structure
	private SourceData sourceData;
	/**
	 * Shared by all instances; parse asks it for a new SourceData keyed by the source's variant
	 * identifier.
	 */
	private static final SourceDataFactory SOURCE_DATA_FACTORY = SourceDataFactory.getFactory();
	// Get the trace logger
    private static final Logger TRACE = LogFactory.getTrace(InstanceI5ClassicParser.class);
	/**
	 * Set only when the first line of the log starts with "OPTION ABSOLUTE_TIME"; when it stays
	 * false, parse normalises the x axis at the end.
	 */
	private boolean absoluteTime = false;	// Whether time is absolute or not

	// SourceID -> ReadableID mapping
	private HashMap idTable;
	// Parsed entries, one HashMap per entry
	private ArrayList chartData;
	/**
	 * Counts the entries parseEntry returned, so it doubles as the size of chartData and as the
	 * bound for the wrap-around walk.
	 */
	private int chartDataIndex = 0;
	// Deal with wrapping
	private int lowestCycleNumber = Integer.MAX_VALUE;
	/**
	 * Index in chartData of the entry with the smallest cycle number. For cycles logged as 7, 8,
	 * 9, 3, 4 it becomes 3, and the replay visits indexes 3, 4, 0, 1, 2.
	 */
	private int lowestCycleNumberEntry = 0;
	
	// Extracted data
	private long currentTime;		// While parsing
	// Axes
	private XDataAxis xAxis;
	/**
	 * Records, for each x sequence point, the GC cycle number of that entry; it is handed to the x
	 * axis in createTuples.
	 */
	private GCNumberConverter gcNumberConverter;
	private YDataAxis heapAxis;
	private YDataAxis numberAxis;
	private YDataAxis timeAxis;
	// Tuples
	private TupleDataBuilder softReferences;
	private TupleDataBuilder weakReferences;
	private TupleDataBuilder finalReferences;
	private TupleDataBuilder phantomReferences;
	private TupleDataBuilder totalTimes;
	private TupleDataBuilder markTimes;
	private TupleDataBuilder sweepTimes;
	private TupleDataBuilder compactTimes;
	private TupleDataBuilder usedHeap;
	private TupleDataBuilder freeHeap;
	private TupleDataBuilder heapSize;
	private TupleDataBuilder unloadedClasses;
	private TupleDataBuilder freeLOABefore;
	private TupleDataBuilder freeLOAAfter;
	private TupleDataBuilder freeSOABefore;
	private TupleDataBuilder freeSOAAfter;
	private TupleDataBuilder totalLOABefore;
	private TupleDataBuilder totalSOABefore;
	private TupleDataBuilder totalLOAAfter;
	private TupleDataBuilder totalSOAAfter;
	private TupleDataBuilder gcInterval;
	/**
	 * Taken from the Source at the start of parse, so getSourceName returns null until parse has
	 * run.
	 */
	private String sourceName;

	/**
	 * Timestamps from this log are converted by convertTime into epoch-based milliseconds, not
	 * offsets from a start point.
	 */
	protected boolean isTimeStampRelative() {
		return false;
	}

	/**
	 * Reads every entry into chartData first and only then emits points, because the cycle order
	 * is only known once the whole log has been seen.
	 */
	public SourceData parse(Source data, OutputProperties properties) throws GCAndMemoryVisualizerException {
        TRACE.entering(className, "parse");

		// Initialise the id lookup table
		idTable = initIdTable();

		// Create the tuples required for this parse
		createTuples(data, properties);
		
		// Update sourceName
		sourceName = data.getName();
		
		try {
			String vid = data.getVariantIdentifier();
			// Create source data structure

			sourceData = SOURCE_DATA_FACTORY.createSourceData(vid);
			// Read through the header
            trace("Ready to open input");
			BufferedReader br = new BufferedReader(new InputStreamReader(data.getStream()));

			// Read the first line
			String buffer = br.readLine();
			// The first line is always consumed here; if it is not the absolute-time option, its
			// content is discarded rather than parsed as part of an entry.
			if (buffer != null) {
				// Get rid of leading and trailing whitespace
				buffer = buffer.trim();
				// See if this specifies absolute time
				if (buffer.startsWith("OPTION ABSOLUTE_TIME"))
				{
					// Absolute time
					absoluteTime = true;
                    trace("Absolute time specified");
				}
			}

			// Read sections
			chartData = new ArrayList(300);

			HashMap temp;
			long lastTime = 0;

			// Read data into chartData
			while (br.ready()) {
                trace("Ready to read an entry");
				// A null result means the stream ran out, possibly partway through an entry; that
				// incomplete entry is dropped and reading stops.
				temp = parseEntry(br, properties);
				if (temp == null)
					break;
				chartData.add(temp);

				// See if this is our first entry
				if (temp.containsKey(":Cycle")) {
					// A cycle value that is not an integer throws here, and the Throwable handler
					// below turns that into a GCAndMemoryVisualizerException.
					int cycleNum = Integer.parseInt((String) temp.get(":Cycle"));
					if (cycleNum < this.lowestCycleNumber) {
						this.lowestCycleNumber = cycleNum;
						this.lowestCycleNumberEntry = this.chartDataIndex;
					}
				}
                if (tracing()) {
                    trace("Entry " + this.chartDataIndex + " parsed");
                }
				this.chartDataIndex++;
			}

			// Walk the entries in cycle order, starting at the lowest cycle number
			int nextEntry = this.lowestCycleNumberEntry;
			// With no parsed entries, chartData.get(0) throws, so an empty log also ends in the
			// wrapped exception from the Throwable handler.
			do {
				temp = (HashMap) chartData.get(nextEntry);
				// When the key is missing, currentTime keeps the previous entry's value, so this
				// entry's points land at that earlier x and its interval is 0.
				if (temp.containsKey("Time:CycleStart")) {
					currentTime = Long.parseLong((String) temp
							.get("Time:CycleStart"));
				} else {
					TRACE.warning("Error: Could not find Time:CycleStart");
				}
				
				// If this is the first time we've gone through the loop
				// assign lastTime to currentTime to get a GC interval of 0.
				if (lastTime == 0) {
					lastTime = currentTime;
				}

				// Add the x value
				this.xAxis.setX(currentTime);
				if (temp.containsKey(":Cycle")) {
					// Must follow setX so the converter pairs the cycle number with this entry's
					// sequence id, not the previous one.
					this.gcNumberConverter.addPoint(this.xAxis.getSequenceUID(), Integer.parseInt((String)temp.get(":Cycle")));
				}

				// GC Interval
				long gcIntervalTime = currentTime - lastTime;
				// Times are milliseconds from convertTime, so entries starting at 10000 and then
				// 12500 give intervals of 0 and 2500.
				addDataPoint(this.gcInterval, gcIntervalTime);

				// Free Small Area
				conditionallyAddNumericPointK(this.freeSOABefore, temp,
						"Small:FreeStart");

				// Free Small Area
				conditionallyAddNumericPointK(this.freeSOAAfter, temp,
						"Small:FreeEnd");
				
				// The K variant multiplies the logged value by 1024 before adding it; the plain
				// variant adds it unchanged.
				conditionallyAddNumericPointK(this.totalSOABefore, temp,
						"Small:TotalStart");

				// Total Small Area After
				conditionallyAddNumericPointK(this.totalSOAAfter, temp,
						"Small:TotalEnd");

				// Free Large Area
				conditionallyAddNumericPointK(this.freeLOABefore, temp,
						"Large:FreeStart");

				// Free Large Area After
				conditionallyAddNumericPointK(this.freeLOAAfter, temp,
						"Large:FreeEnd");
				
				conditionallyAddNumericPointK(this.totalLOABefore, temp,
						"Large:TotalStart");

				// Total Large Area After
				conditionallyAddNumericPointK(this.totalLOAAfter, temp,
						"Large:TotalEnd");

				// Unloaded Classes
				conditionallyAddNumericPoint(this.unloadedClasses, temp,
						"Basic:ClassesUnloaded");

				// Soft References
				conditionallyAddNumericPoint(this.softReferences, temp,
						"Soft:Cleared");

				// Weak References
				conditionallyAddNumericPoint(this.weakReferences, temp,
						"Weak:Cleared");

				// Finalizer References
				conditionallyAddNumericPoint(this.finalReferences, temp,
						"Finalizer:Cleared");

				// Phantom References
				conditionallyAddNumericPoint(this.phantomReferences, temp,
						"Phantom:Cleared");

				// Total Cycle Time
				conditionallyAddNumericPoint(this.totalTimes, temp,
						"Duration:Total");

				// Mark Time
				conditionallyAddNumericPoint(this.markTimes, temp,
						"Duration:Mark");

				// Sweep Time
				conditionallyAddNumericPoint(this.sweepTimes, temp,
						"Duration:Sweep");

				// Compact Time
				conditionallyAddNumericPoint(this.compactTimes, temp,
						"Duration:Compact");

				// Tenured - Allocated After GC
				conditionallyAddNumericPointK(this.usedHeap, temp,
						"Tenured:AllocatedEnd");

				// Tenured - Free After GC
				conditionallyAddNumericPointK(this.freeHeap, temp,
						"Tenured:FreeEnd");

				// Tenured - Tenured Start
				conditionallyAddNumericPointK(this.heapSize, temp,
						"Tenured:TotalStart");

				// Note the current time for the next pass
				lastTime = currentTime;
                trace("Finished one entry");
				
				
				// Move to the next entry
				nextEntry++;
				
				// Roll over
				if (nextEntry >= this.chartDataIndex) {
					// Wrapping to 0 lets the walk continue with the entries logged before the
					// lowest cycle; the loop ends when it comes back to the starting index.
					nextEntry = 0;
				}
				
			} while (nextEntry != this.lowestCycleNumberEntry);

			// Add the tuples to the source data at the VARIANT level
			sourceData.addData(this.gcInterval, DataLevel.VARIANT);
			// Every builder filled above is handed over here at the variant level; a tuple created
			// but not added would never reach the source data.
			sourceData.addData(this.freeSOABefore, DataLevel.VARIANT);
			sourceData.addData(this.freeSOAAfter, DataLevel.VARIANT);
			sourceData.addData(this.totalSOABefore, DataLevel.VARIANT);
			sourceData.addData(this.totalSOAAfter, DataLevel.VARIANT);
			sourceData.addData(this.freeLOABefore, DataLevel.VARIANT);
			sourceData.addData(this.freeLOAAfter, DataLevel.VARIANT);
			sourceData.addData(this.totalLOABefore, DataLevel.VARIANT);
			sourceData.addData(this.totalLOAAfter, DataLevel.VARIANT);
			sourceData.addData(this.unloadedClasses, DataLevel.VARIANT);
			sourceData.addData(this.softReferences, DataLevel.VARIANT);
			sourceData.addData(this.weakReferences, DataLevel.VARIANT);
			sourceData.addData(this.finalReferences, DataLevel.VARIANT);
			sourceData.addData(this.phantomReferences, DataLevel.VARIANT);
			sourceData.addData(this.totalTimes, DataLevel.VARIANT);
			sourceData.addData(this.markTimes, DataLevel.VARIANT);
			sourceData.addData(this.sweepTimes, DataLevel.VARIANT);
			sourceData.addData(this.compactTimes, DataLevel.VARIANT);
			sourceData.addData(this.usedHeap, DataLevel.VARIANT);
			sourceData.addData(this.freeHeap, DataLevel.VARIANT);
			sourceData.addData(this.heapSize, DataLevel.VARIANT);


			// When absolute time is not specified, we must normalise the x axis
			if (absoluteTime == false) {
				// Runs only after all tuples are added, since normalisation is computed over the
				// complete source data.
				xAxis.updateNormalisation(sourceData);
			}
		} catch (GCAndMemoryVisualizerException e) {
			// Rethrown unchanged so it is not caught again by the Throwable handler below and
			// wrapped a second time.
			throw e;
		} catch (IOException e) {
            LOGGER.log(Level.SEVERE, " -- IOException while parsing source: ", e);
			// Read failures are logged at SEVERE and wrapped so callers only handle
			// GCAndMemoryVisualizerException.
			throw new GCAndMemoryVisualizerException(e);
		} catch (Throwable e) {
            LOGGER.log(Level.SEVERE, " -- Exception while parsing source: ", e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			// Any other failure, such as a number or date that would not parse, is reported with
			// its full stack trace in the message text.
			throw new GCAndMemoryVisualizerException("Caught:\n" +sw.toString());
		}

        TRACE.exiting(this.className, "parse");
		return sourceData;
	}

	/**
	 * A missing key only logs a warning and adds no point, so the tuples can end up with different
	 * numbers of points for the same entries.
	 */
	private void conditionallyAddNumericPoint(TupleData tuple,
			HashMap chartDataEntry, String id) {
		// This variable should contain the appropriate text
		// If not take note of the fact
		if (chartDataEntry.containsKey(id)) {
			addNumericPoint(tuple, chartDataEntry.get(id));
		} else {
			TRACE.warning("ID not found:" +id);
		}
	}

	private void addNumericPoint(TupleData tuple, Object dataPoint) {
		// The value is always a String, since parseEntry stores every value as text; a non-numeric
		// value throws NumberFormatException.
		long val = Long.parseLong((String) dataPoint);
		addDataPoint(tuple, val);
	}

	/**
	 * Same missing-key rule as conditionallyAddNumericPoint, but the value is scaled through
	 * addNumericPointK.
	 */
	private void conditionallyAddNumericPointK(TupleData tuple,
			HashMap chartDataEntry, String id) {
		// This variable should contain the appropriate text
		// If not take note of the fact
		if (chartDataEntry.containsKey(id)) {
			addNumericPointK(tuple, (String) chartDataEntry.get(id));
		} else {
			TRACE.warning("ID not found:" +id);
		}
	}

	private void addNumericPointK(TupleData tuple, Object dataPoint) {
		long originalLong = Long.parseLong((String) dataPoint);
		// Scales by 1024, so a logged 512 is plotted as 524288 on the heap axis.
		long finalLong = originalLong * 1024;
		addDataPoint(tuple, finalLong);
	}

	private void addDataPoint(TupleData tuple, long val) {
		// Every point gets an empty comment string; the x position is whatever xAxis.setX last
		// set.
		tuple.addDataPoint(val, "");
	}

	
	/**
	 * Builds the axes first, because every tuple is bound to an axis pair at creation, and then
	 * attaches summary-table metadata to each tuple.
	 */
	private void createTuples(Source data, OutputProperties properties) throws GCAndMemoryVisualizerException {
		// Override the default XDataAxis and create own
		this.gcNumberConverter = new GCNumberConverter();
		// The x axis is given the cycle-number converter, so points can also be shown by GC cycle
		// rather than by time.
		this.xAxis = VGCAxes.prepareXAxis(data, gcNumberConverter, properties);

		// Common axes to all tuples
		this.heapAxis = VGCAxes.prepareHeapAxis(properties);
		this.numberAxis = VGCAxes.prepareNumberAxis(properties);
		this.timeAxis = VGCAxes.prepareTimeAxis(properties);

        // Counts of unloaded classes and cleared references use the plain factory with the number
        // axis.
        this.unloadedClasses = createTuple("VGCLabels.classes.unloaded", xAxis, numberAxis);

        // Phase durations are built through the pause factory against the time axis.
        this.totalTimes = createPauseTuple("I5V5r4Labels.total.cycle.times", xAxis, timeAxis);
        this.markTimes = createPauseTuple("VGCLabels.mark.times", xAxis, timeAxis);
        this.sweepTimes = createPauseTuple("VGCLabels.sweep.times", xAxis, timeAxis);
        this.compactTimes = createPauseTuple("VGCLabels.compact.times", xAxis, timeAxis);

        this.softReferences = createTuple("VGCLabels.soft.references.cleared", xAxis, numberAxis);

        this.weakReferences = createTuple("VGCLabels.weak.references.cleared", xAxis, numberAxis);

        this.finalReferences = createTuple("VGCLabels.objects.queued.for.finalization", xAxis, numberAxis);

        this.phantomReferences = createTuple("VGCLabels.phantom.references.cleared", xAxis, numberAxis);

        // Sizes go through the heap factory on the heap axis; their values arrive already
        // multiplied by 1024.
        this.usedHeap = createHeapTuple("VGCLabels.live.normal.heap.after.gc", xAxis, heapAxis);
        this.freeHeap = createHeapTuple("VGCLabels.free.flat.heap", xAxis, heapAxis);
        this.heapSize = createHeapTuple("VGCLabels.flat.heap.size", xAxis, heapAxis);
		
		this.freeLOABefore = createHeapTuple("VGCLabels.free.loa.before.collection", xAxis, heapAxis);
		this.freeLOAAfter = createHeapTuple("VGCLabels.free.loa.after.collection", xAxis, heapAxis);

		this.freeSOABefore = createHeapTuple("VGCLabels.free.soa.before.collection", xAxis, heapAxis);
		this.freeSOAAfter = createHeapTuple("VGCLabels.free.soa.after.collection", xAxis, heapAxis);
		this.totalLOABefore = createHeapTuple("VGCLabels.total.loa.before", xAxis, heapAxis);
		this.totalLOAAfter = createHeapTuple("VGCLabels.total.loa.after", xAxis, heapAxis);
		this.totalSOABefore = createHeapTuple("VGCLabels.total.soa.before", xAxis, heapAxis);
		this.totalSOAAfter = createHeapTuple("VGCLabels.total.soa.after", xAxis, heapAxis);

		// The interval series uses the plain factory but plots against the time axis.
		this.gcInterval = createTuple("VGCLabels.trigger.intervals", xAxis, timeAxis);

		// Summary table fields for each tuple
		TupleMetaData softReferencesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL });
		// Reference counts and phase times list TOTAL in their summary fields; the heap sizes,
		// unloaded classes and interval tuples from usedHeapMetaData onward list only mean, min
		// and max.
		TupleMetaData weakReferencesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL });
		TupleMetaData finalReferencesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL });
		TupleMetaData phantomReferencesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL });
		TupleMetaData totalTimesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL });
		TupleMetaData markTimesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL });
		TupleMetaData sweepTimesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL });
		TupleMetaData compactTimesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL });
		TupleMetaData usedHeapMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData freeHeapMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData heapSizeMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData unloadedClassesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData freeLOABeforeMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData freeLOAAfterMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData freeSOABeforeMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData freeSOAAfterMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData totalLOABeforeMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData totalSOABeforeMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData totalLOAAfterMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData totalSOAAfterMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });
		TupleMetaData gcIntervalMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN,
						TupleMetaData.TableField.MAX });

		// Each tuple gets its own metadata instance.
		this.softReferences.setTupleMetaData(softReferencesMetaData);
		this.weakReferences.setTupleMetaData(weakReferencesMetaData);
		this.finalReferences.setTupleMetaData(finalReferencesMetaData);
		this.phantomReferences.setTupleMetaData(phantomReferencesMetaData);
		this.totalTimes.setTupleMetaData(totalTimesMetaData);
		this.markTimes.setTupleMetaData(markTimesMetaData);
		this.sweepTimes.setTupleMetaData(sweepTimesMetaData);
		this.compactTimes.setTupleMetaData(compactTimesMetaData);
		this.usedHeap.setTupleMetaData(usedHeapMetaData);
		this.freeHeap.setTupleMetaData(freeHeapMetaData);
		this.heapSize.setTupleMetaData(heapSizeMetaData);
		this.unloadedClasses.setTupleMetaData(unloadedClassesMetaData);
		this.freeLOABefore.setTupleMetaData(freeLOABeforeMetaData);
		this.freeLOAAfter.setTupleMetaData(freeLOAAfterMetaData);
		this.freeSOABefore.setTupleMetaData(freeSOABeforeMetaData);
		this.freeSOAAfter.setTupleMetaData(freeSOAAfterMetaData);
		this.totalLOABefore.setTupleMetaData(totalLOABeforeMetaData);
		this.totalSOABefore.setTupleMetaData(totalSOABeforeMetaData);
		this.totalLOAAfter.setTupleMetaData(totalLOAAfterMetaData);
		this.totalSOAAfter.setTupleMetaData(totalSOAAfterMetaData);
		this.gcInterval.setTupleMetaData(gcIntervalMetaData);
	}

	/**
	 * The label shown to the user is looked up in Messages under the same key that names the
	 * tuple.
	 */
	private TupleDataBuilder createTuple(String prop, XDataAxis xAxis, YDataAxis yAxis) {
		AxisPair axes = factory.createAxisPair(xAxis, yAxis);
		return factory.createTupleData(prop, Messages.getString(prop), axes);
	}

	/**
	 * Same as createTuple but built by heapFactory.
	 */
	private TupleDataBuilder createHeapTuple(String prop, XDataAxis xAxis, YDataAxis yAxis) {
		AxisPair axes = heapFactory.createAxisPair(xAxis, yAxis);
		return heapFactory.createTupleData(prop, Messages.getString(prop), axes);
	}

	/**
	 * Same as createTuple but built by pauseFactory.
	 */
	private TupleDataBuilder createPauseTuple(String prop, XDataAxis xAxis, YDataAxis yAxis) {
		AxisPair axes = pauseFactory.createAxisPair(xAxis, yAxis);
		return pauseFactory.createTupleData(prop, Messages.getString(prop),  axes);
	}

	/**
	 * Maps upper-case log tags to short names. Section titles map to a section name, and
	 * "Section:TAG" keys map to a field name, so parseEntry can build keys such as
	 * "Tenured:FreeEnd".
	 */
	private HashMap initIdTable()
	{
		HashMap t = new HashMap();

		// This key starts with ":" because the cycle line comes before any section title, while
		// parseEntry's entryName is still empty, giving the stored key ":Cycle".
		t.put(":GC CYCLE NUMBER","Cycle");

		t.put("BASIC GC CYCLE INFORMATION","Basic");
		t.put("Basic:CURRENT GC CYCLE TIME","CycleTime");
		t.put("Basic:GC REASON","Reason");
		t.put("Basic:GC AREA","Area");
		t.put("Basic:GC COMPACTION REASON","CompactReason");
		t.put("Basic:NUMBER OF INTERNAL CYCLES","InternalCycles");
		t.put("Basic:TIME SPENT IN EXCESSIVE GC TIME","ExcessiveTime");
		t.put("Basic:NUMBER OF OBJECTS MOVED","ObjectsMoved");
		t.put("Basic:AMOUNT OF SPACE CONSUMED BY MOVED OBJECTS","MovedSpace");
		// A line tagged OBJECTS inside the Basic section is stored under the same MovedSpace key,
		// so whichever of the two lines comes later wins.
		t.put("Basic:OBJECTS","MovedSpace");
		t.put("Basic:NUMBER OF CLASSES UNLOADED","ClassesUnloaded");

		t.put("GC TIME INFORMATION","Time");
		t.put("Time:CYCLE START TIME","CycleStart");
		t.put("Time:CYCLE END TIME","CycleEnd");
		t.put("Time:MARK START TIME","MarkStart");
		t.put("Time:MARK END TIME","MarkEnd");
		t.put("Time:SWEEP START TIME","SweepStart");
		t.put("Time:SWEEP END TIME","SweepEnd");
		t.put("Time:COMPACT START TIME","CompactStart");
		t.put("Time:COMPACT END TIME","CompactEnd");

		t.put("NURSERY AREA INFORMATION","Nursery");
		t.put("Nursery:FREE SPACE AT START","FreeStart");
		t.put("Nursery:ALLOCATED SPACE AT START","AllocatedStart");
		t.put("Nursery:TOTAL SIZE AT START","TotalStart");
		t.put("Nursery:FREE SPACE AT END","FreeEnd");
		t.put("Nursery:ALLOCATED SPACE AT END","AllocatedEnd");
		t.put("Nursery:TOTAL SIZE AT END","TotalEnd");

		t.put("TENURED AREA","Tenured");
		t.put("Tenured:FREE SPACE AT START","FreeStart");
		t.put("Tenured:ALLOCATED SPACE AT START","AllocatedStart");
		t.put("Tenured:TOTAL SIZE AT START","TotalStart");
		t.put("Tenured:FREE SPACE AT END","FreeEnd");
		t.put("Tenured:ALLOCATED SPACE AT END","AllocatedEnd");
		t.put("Tenured:TOTAL SIZE AT END","TotalEnd");

		t.put("LARGE OBJECT TENURED AREA","Large");
		t.put("Large:FREE SPACE AT START","FreeStart");
		t.put("Large:ALLOCATED SPACE AT START","AllocatedStart");
		t.put("Large:TOTAL SIZE AT START","TotalStart");
		t.put("Large:FREE SPACE AT END","FreeEnd");
		t.put("Large:ALLOCATED SPACE AT END","AllocatedEnd");
		t.put("Large:TOTAL SIZE AT END","TotalEnd");

		t.put("SMALL OBJECT TENURED AREA","Small");
		t.put("Small:FREE SPACE AT START","FreeStart");
		t.put("Small:ALLOCATED SPACE AT START","AllocatedStart");
		t.put("Small:TOTAL SIZE AT START","TotalStart");
		t.put("Small:FREE SPACE AT END","FreeEnd");
		t.put("Small:ALLOCATED SPACE AT END","AllocatedEnd");
		t.put("Small:TOTAL SIZE AT END","TotalEnd");

		t.put("WEAK OBJECT REFERENCES","Weak");
		t.put("Weak:NUMBER AT START","Start");
		t.put("Weak:NUMBER AT END","End");
		t.put("Weak:NUMBER CLEARED","Cleared");

		t.put("FINALIZER OBJECT REFERENCES","Finalizer");
		t.put("Finalizer:NUMBER AT START","Start");
		t.put("Finalizer:NUMBER AT END","End");
		t.put("Finalizer:NUMBER CLEARED","Cleared");

		t.put("SOFT OBJECT REFERENCES","Soft");
		t.put("Soft:NUMBER AT START","Start");
		t.put("Soft:NUMBER AT END","End");
		t.put("Soft:NUMBER CLEARED","Cleared");
			
		t.put("PHANTOM OBJECT REFERENCES","Phantom");
		t.put("Phantom:NUMBER AT START","Start");
		t.put("Phantom:NUMBER AT END","End");
		t.put("Phantom:NUMBER CLEARED","Cleared");

			return t;
	}

	/**
	 * Reads lines until it stores the "Phantom:Cleared" value, which marks the end of an entry,
	 * and then adds derived durations. It returns null if input ends before that point.
	 */
	private HashMap parseEntry(BufferedReader i, OutputProperties properties) throws IOException
	{
		HashMap data = new HashMap();

		String entryName = "";
		String id = "";

		// The id variable keeps its last value across title lines, so only a value line can end
		// the loop.
		do {
			String line = readLine(i);
			if (line == null)
				return null;
			String rawId = getRawTag(line);
			String value = getValue(line);

			// A line with nothing after the colon is a section title; it sets the prefix for the
			// value lines that follow, and an unknown title is used as the prefix unchanged.
			if (value.length() == 0) {
				// Line has no value: must be a section title
				if (idTable.containsKey(rawId)) {
					entryName = (String)idTable.get(rawId);
				} else entryName = rawId;
				// Done
			} else {
				// Line has a value
				String key = entryName + ":" + rawId;
				// Tags not in idTable are still stored, under "Section:RAW TAG", so unrecognised
				// fields are kept but never looked up by parse.
				if (idTable.containsKey(key))
					id = entryName + ":" + (String)idTable.get(key);
				else
					id = key;
				// Every value in the Time section, such as a start or end time, is turned into
				// milliseconds here, which the duration sums below depend on.
				if (entryName.equals("Time"))
					value = Long.toString(convertTime(value));
				data.put(id, value);
			}
		} while (id.equals("Phantom:Cleared") == false);

		// Add cycle duration
		if (data.containsKey("Time:CycleStart")
				&& data.containsKey("Time:CycleEnd")) {
			// Each duration is an end time minus a start time in milliseconds, stored back as
			// text; a "0" time converts to 0, so a missing phase can yield a large negative or
			// positive value.
			long s = Long.parseLong((String) data.get("Time:CycleStart"));
			long e = Long.parseLong((String) data.get("Time:CycleEnd"));
			long d = e - s;
			data.put("Duration:Cycle", Long.toString(d));
		}

		// Add mark duration
		if (data.containsKey("Time:MarkStart")
				&& data.containsKey("Time:MarkEnd")) {
			long s = Long.parseLong((String) data.get("Time:MarkStart"));
			long e = Long.parseLong((String) data.get("Time:MarkEnd"));
			long d = e - s;
			data.put("Duration:Mark", Long.toString(d));
		}

		// Add sweep duration
		if (data.containsKey("Time:SweepStart")
				&& data.containsKey("Time:SweepEnd")) {
			long s = Long.parseLong((String) data.get("Time:SweepStart"));
			long e = Long.parseLong((String) data.get("Time:SweepEnd"));
			long d = e - s;
			data.put("Duration:Sweep", Long.toString(d));
		}

		// Add compact duration
		if (data.containsKey("Time:CompactStart")
				&& data.containsKey("Time:CompactEnd")) {
			long s = Long.parseLong((String) data.get("Time:CompactStart"));
			long e = Long.parseLong((String) data.get("Time:CompactEnd"));
			long d = e - s;
			data.put("Duration:Compact", Long.toString(d));
		}

		// Add total cycle duration
		if (data.containsKey("Time:CycleStart")
				&& data.containsKey("Time:SweepEnd")) {
			// The total cycle time runs from cycle start to sweep end, not to cycle end, so
			// compact time after the sweep is not included.
			long s = Long.parseLong((String) data.get("Time:CycleStart"));
			long e = Long.parseLong((String) data.get("Time:SweepEnd"));
			long d = e - s;
			data.put("Duration:Total", Long.toString(d));
		}

		return data;
	}

	/**
	 * Walks back from just before the first colon past the space and dot padding. For "CYCLE START
	 * TIME . . . . : 01/02/09 10:11:12.345" it returns "CYCLE START TIME".
	 */
	private String getRawTag(String line)
	{
		int end = line.indexOf(':') - 1;

		while (line.charAt(end) == ' ' || line.charAt(end) == '.')
			end--;

		return line.substring(0, end + 1);
	}

	private String getValue(String line)
	{
		// Uses the first colon, so colons inside a time value stay in the value; leading spaces
		// are skipped, and a title line yields "".
		int start = line.indexOf(':') + 1;

		while (start < line.length() && line.charAt(start) == ' ')
			start++;

		return line.substring(start, line.length());
	}

	/**
	 * Two-digit month, day and year, then hours, minutes, seconds and three-digit milliseconds;
	 * find locates the date anywhere in the value.
	 */
	private static final Pattern DATE_PATTERN = Pattern.compile("([0-9][0-9])/([0-9][0-9])/([0-9][0-9]) ([0-9][0-9]):([0-9][0-9]):([0-9][0-9]).([0-9][0-9][0-9])");

	/**
	 * Converts a log date to milliseconds since the epoch, read in the JVM's default time zone
	 * through Calendar.
	 */
	private long convertTime(String time)
	{
		// A literal "0" stands for an unset time and is returned as 0 without matching the
		// pattern.
		if (time.equals("0"))
			return 0;

		// Date is month/day/year hour:minute:second.millisecond
		// Parse this into ms since the epoch, using a regular expression
		
		Matcher matcher = DATE_PATTERN.matcher(time);
		// The result of find is not checked; on a value that does not match, the group calls below
		// throw, and parse wraps the error.
		matcher.find();
		int month = Integer.parseInt(matcher.group(1));
		int day = Integer.parseInt(matcher.group(2));
		int year = Integer.parseInt(matcher.group(3));
		int hours = Integer.parseInt(matcher.group(4));
		int minutes = Integer.parseInt(matcher.group(5));
		int seconds = Integer.parseInt(matcher.group(6));
		long ms = Integer.parseInt(matcher.group(7));
		
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based
		cal.set(year + 2000, month - 1, day, hours, 0, 0);
		long msFlaky = cal.getTimeInMillis();
		// Whole hours since the epoch, rounded to absorb the unset milliseconds
		long delta = (msFlaky + (1000 * 60 * 30)) / (1000 * 60 * 60);

		// Rebuilds the full time from whole hours. In a UTC zone, "01/01/70 01:02:03.004" gives
		// delta 1, so ms = 4 + ((60 + 2) * 60 + 3) * 1000 = 3723004.
		ms += ((delta * 60 + minutes) * 60 + seconds) * 1000;

		return ms;
	}

	/**
	 * Skips any line without ": ", counting a trailing colon as one since a space is appended for
	 * the test. It returns null once the reader reports no more ready input.
	 */
	private String readLine(BufferedReader i) throws IOException
	{
		String line = null;

		do {
			if (i.ready()) {
				line = i.readLine();
				
				// Trimming keeps getRawTag and getValue from seeing indentation or trailing
				// blanks.
				if (line != null)
					line = line.trim();
			} else return null;
		} while ((line + " ").indexOf(": ") == -1);

		// Upper-casing makes tags match idTable, whose keys are all upper case.
		return line.toUpperCase();
	}

	/**
	 * Lets callers skip building trace strings when fine-level logging is off.
	 */
	private boolean tracing() {
        return TRACE.isLoggable(Level.FINE);
    }

    /**
     * All trace messages go to TRACE at FINE level.
     */
    private void trace(String message) {
        TRACE.log(Level.FINE, message);
    }

	/**
	 * Returns the name captured during parse.
	 */
	protected String getSourceName() {
		return sourceName;
	}
}
