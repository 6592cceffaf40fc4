/*
 * Converts a plain-text garbage-collection dump into chart series. parse calls createTuples to
 * build the axes and tuple builders, then scans the header for an absolute-time option and skips
 * ahead to the GC CYCLE TABLE. parseEntry then reads each fixed-layout record into a HashMap of
 * string fields with keys such as SOA:Start:Free. The records are replayed in cycle order,
 * starting at the lowest cycle number and wrapping around the list. Each record sets the x
 * position and adds scaled points to the builders, which are finally attached to a SourceData. All
 * reading goes through readLine, which keeps one line of lookahead, joins '+' continuations and
 * upper-cases the text, so every marker compared against must be in upper case.
 */
package com.ibm.java.diagnostics.visualizer.gc.i5V5r4.parser;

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

public class InstanceI5V5r4Parser extends VGCPlainTextParser {
    /**
     * Matches the HEAP= timestamp written as MM/DD/YYYY HH:MM:SS, then six fractional digits and a
     * space. Groups 1 to 7 are month, day, year, hour, minute, second and the fraction, in the
     * order getTime reads them.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("HEAP=([0-9][0-9])\\/([0-9][0-9])\\/([0-9][0-9][0-9][0-9]) ([0-9][0-9]):([0-9][0-9]):([0-9][0-9])\\.([0-9][0-9][0-9][0-9][0-9][0-9]) ");

    private static final SourceDataFactory SOURCE_DATA_FACTORY = SourceDataFactory.getFactory();
    /**
     * Instance logger for SEVERE messages and for FINE tracing through tracing() and trace().
     * Entry to and exit from parse go to the static TRACE logger instead.
     */
    private final Logger LOGGER = LogFactory.getTrace(Parser.class);
    private static final Logger TRACE = LogFactory.getTrace(InstanceI5ClassicParser.class);

    /**
     * Set when a header line holds OPTION ABSOLUTE_TIME. When it is set, parse skips the x-axis
     * normalisation at the end.
     */
    private boolean absoluteTime = false;

    /**
     * Parsed records in file order, one HashMap of string values per record. chartDataIndex counts
     * them and is the wrap point for the replay loop.
     */
    private ArrayList chartData;
    private int chartDataIndex = 0;

    /**
     * Smallest Cycle value seen so far, and the chartData index that holds it. The replay starts
     * there, so points come out in cycle order even when the table wraps around.
     */
    private int lowestCycleNumber = Integer.MAX_VALUE;
    private int lowestCycleNumberEntry = 0;

    /**
     * Start time of the record being replayed, in milliseconds as returned by getTime.
     */
    private long currentTime;

    /**
     * One raw line of lookahead for readLine. It is null before the first read and after the end
     * of the stream.
     */
    private String nextLine;

    private SourceData sourceData;

    private XDataAxis xAxis;
    private GCNumberConverter gcNumberConverter;

    private YDataAxis heapAxis;
    private YDataAxis numberAxis;
    private YDataAxis timeAxis;

    private TupleDataBuilder softReferences;
    private TupleDataBuilder weakReferences;
    private TupleDataBuilder finalReferences;
    private TupleDataBuilder phantomReferences;

    private TupleDataBuilder cycleTimes;
    private TupleDataBuilder markTimes;
    private TupleDataBuilder sweepTimes;
    private TupleDataBuilder usedHeap;
    private TupleDataBuilder freeHeap;
    private TupleDataBuilder heapSize;
    private TupleDataBuilder freeLOABefore;
    private TupleDataBuilder freeLOAAfter;
    private TupleDataBuilder freeSOABefore;
    private TupleDataBuilder freeSOAAfter;
    private TupleDataBuilder totalLOAAfter;
    private TupleDataBuilder totalSOAAfter;
    private TupleDataBuilder totalLOABefore;
    private TupleDataBuilder totalSOABefore;

    /**
     * Difference between the start times of consecutive replayed records. The first point is
     * always 0.
     */
    private TupleDataBuilder gcInterval;
    private String sourceName;

    /**
     * Always false for this format: getTime yields milliseconds since the epoch.
     */
    protected boolean isTimeStampRelative() {
        return false;
    }

    /**
     * Drives the whole conversion and returns the populated SourceData. Any failure leaves as a
     * GCAndMemoryVisualizerException.
     */
    public SourceData parse(Source source, OutputProperties outputProperties) throws GCAndMemoryVisualizerException {
        TRACE.entering(className, "parse");

        // createTuples must run first, because the replay loop writes through xAxis,
        // gcNumberConverter and the builders it assigns.
        createTuples(source, outputProperties);

        sourceName = source.getName();

        try {
            String variantIdentifier = source.getVariantIdentifier();
            sourceData = SOURCE_DATA_FACTORY.createSourceData(variantIdentifier);

            trace("Ready to open input");
            // The bytes are decoded with the platform default charset, since no charset is passed.
            BufferedReader reader = new BufferedReader(new InputStreamReader(source.getStream()));

            // read header

            // first scan for specific settings
            chartData = new ArrayList(300);
            String line;
            // Checks every header line before the BEGIN DUMP marker for the absolute-time option.
            // At end of stream readLine gets a null line and its trim throws a
            // NullPointerException; the Throwable handler below reports it.
            do {
                line = readLine(reader);
                if (line.trim().startsWith("OPTION ABSOLUTE_TIME")) {
                    absoluteTime = true;
                    trace("Absolute time specified");
                }
            } while (!line.trim().startsWith("******** BEGIN DUMP"));

            // After this call, the next readLine returns the first record's summary line.
            readStructuredData(reader);

            // GC CYCLE TABLE
            long lastTime = 0;
            // Reads records until parseEntry meets the END DUMP marker and returns null, or until
            // reader.ready() reports no more buffered input.
            while (reader.ready()) {
                trace("Ready to read an entry");
                HashMap entry = parseEntry(reader, outputProperties);
                if (entry == null) {
                    break;
                }
                if (tracing()) trace("Entry " + chartDataIndex + " parsed");
                chartData.add(entry);

                // parseEntry always stores Cycle, but the value is null when the summary line has
                // no '=', and parseInt then throws. Example: cycles 7, 8, 9, 4, 5 at indices 0 to
                // 4 leave lowestCycleNumberEntry at 3. With duplicate lowest values, the first one
                // seen is kept because the test is strict.
                if (entry.containsKey("Cycle")) {
                    int cycleNum = Integer.parseInt((String) entry.get("Cycle"));
                    if (cycleNum < lowestCycleNumber) {
                        lowestCycleNumber = cycleNum;
                        lowestCycleNumberEntry = chartDataIndex;
                    }
                }
                chartDataIndex++;
            }

            // chartData populated
            // iterate round, starting at the lowest cycle number
            int nextEntry = lowestCycleNumberEntry;
            // Replays chartData circularly from the lowest cycle. With five entries and a start
            // index of 3, the order is 3, 4, 0, 1, 2, and the loop stops when the index comes back
            // to 3. At least one record is needed: get on an empty list throws, and the Throwable
            // handler wraps that.
            do {
                HashMap entry = (HashMap) chartData.get(nextEntry);

                // Start_Time is essential
                if (entry.containsKey("Start_Time")) {
                    currentTime = Long.parseLong((String) entry.get("Start_Time"));
                } else {
                    throw new GCAndMemoryVisualizerException("Could not find Start_Time");
                }

                // Seeds lastTime with the first replayed time, so the first interval is 0.
                // Example: start times 1000, 1500 and 2300 give intervals 0, 500 and 800.
                if (lastTime == 0) {
                    lastTime = currentTime;
                }

                // Sets the x position before any point is added, so every builder below records
                // its value against this x.
                xAxis.setX(currentTime);

                if (entry.containsKey("Cycle")) {
                    // Registers this record's cycle number against the sequence id of the x value
                    // just set.
                    gcNumberConverter.addPoint(xAxis.getSequenceUID(), Integer.parseInt((String) entry.get("Cycle")));
                }

                long interval = currentTime - lastTime;

                addDataPoint(gcInterval, interval);

                // The K variants multiply by 1024, so 512 becomes 524288. The plain variant adds
                // the value unchanged, and the U variants divide by 1000 with rounding. A missing
                // key is logged at SEVERE and skipped, so that builder gets no point at this x.
                conditionallyAddNumericPointK(freeSOABefore, entry, "SOA:Start:Free");
                conditionallyAddNumericPointK(freeSOAAfter, entry, "SOA:End:Free");
                conditionallyAddNumericPointK(totalSOABefore, entry, "SOA:Start:Total");
                conditionallyAddNumericPointK(totalSOAAfter, entry, "SOA:End:Total");
                conditionallyAddNumericPointK(freeLOABefore, entry, "LOA:Start:Free");
                conditionallyAddNumericPointK(freeLOAAfter, entry, "LOA:End:Free");
                conditionallyAddNumericPointK(totalLOABefore, entry, "LOA:Start:Total");
                conditionallyAddNumericPointK(totalLOAAfter, entry, "LOA:End:Total");
                conditionallyAddNumericPoint(softReferences, entry, "Soft:Cleared");
                conditionallyAddNumericPoint(weakReferences, entry, "Weak:Cleared");
                conditionallyAddNumericPoint(finalReferences, entry, "Final:Cleared");
                conditionallyAddNumericPoint(phantomReferences, entry, "Phantom:Cleared");
                conditionallyAddNumericPointU(cycleTimes, entry, "Duration:Heap");
                conditionallyAddNumericPointU(markTimes, entry, "Duration:Mark");
                conditionallyAddNumericPointU(sweepTimes, entry, "Duration:Sweep");
                // Used heap, free heap and heap size come from the tenured group: end allocated,
                // end free and start total.
                conditionallyAddNumericPointK(usedHeap, entry, "Tenured:End:Allocated");
                conditionallyAddNumericPointK(freeHeap, entry, "Tenured:End:Free");
                conditionallyAddNumericPointK(heapSize, entry, "Tenured:Start:Total");

                // Becomes the base for the next record's interval.
                lastTime = currentTime;

                if (tracing()) trace("Entry " + nextEntry + " queued to output");

                nextEntry++;
                // Wraps to the front of the list, so entries before the lowest cycle are replayed
                // after the later ones.
                if (nextEntry >= chartDataIndex) {
                    nextEntry = 0;
                }

            } while (nextEntry != lowestCycleNumberEntry);

            // add the 'access-able' tuples to the source data
            sourceData.addData(gcInterval, DataLevel.VARIANT);
            sourceData.addData(freeSOABefore, DataLevel.VARIANT);
            sourceData.addData(freeSOAAfter, DataLevel.VARIANT);
            sourceData.addData(totalSOABefore, DataLevel.VARIANT);
            sourceData.addData(totalSOAAfter, DataLevel.VARIANT);
            sourceData.addData(freeLOABefore, DataLevel.VARIANT);
            sourceData.addData(freeLOAAfter, DataLevel.VARIANT);
            sourceData.addData(totalLOABefore, DataLevel.VARIANT);
            sourceData.addData(totalLOAAfter, DataLevel.VARIANT);
            sourceData.addData(softReferences, DataLevel.VARIANT);
            sourceData.addData(weakReferences, DataLevel.VARIANT);
            sourceData.addData(finalReferences, DataLevel.VARIANT);
            sourceData.addData(phantomReferences, DataLevel.VARIANT);
            sourceData.addData(cycleTimes, DataLevel.VARIANT);
            sourceData.addData(markTimes, DataLevel.VARIANT);
            sourceData.addData(sweepTimes, DataLevel.VARIANT);
            sourceData.addData(usedHeap, DataLevel.VARIANT);
            sourceData.addData(freeHeap, DataLevel.VARIANT);
            sourceData.addData(heapSize, DataLevel.VARIANT);
            // Normalisation runs only after all nineteen builders are attached, because it
            // receives the whole sourceData. It is skipped when OPTION ABSOLUTE_TIME was seen.
            if (!absoluteTime) {
                xAxis.updateNormalisation(sourceData);
            }

        } catch (GCAndMemoryVisualizerException e) {
            // Rethrown unchanged so the Throwable handler below does not wrap it a second time.
            throw e;
        } catch (IOException ioe) {
            LOGGER.log(Level.SEVERE, " -- IOException while parsing source: ", ioe);
            throw new GCAndMemoryVisualizerException(ioe);
        } catch (Throwable t) {
            // Other failures are logged and rethrown with their stack trace text as the message.
            // Examples are a NumberFormatException from a missing field or an
            // IndexOutOfBoundsException from an empty table.
            LOGGER.log(Level.SEVERE, " -- Exception while parsing source: ", t);
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            t.printStackTrace(printWriter);
            throw new GCAndMemoryVisualizerException("Caught:\n" + stringWriter.toString());
        }

        // Reached only on success; a thrown exception leaves without this exit trace.
        TRACE.exiting(className, "parse");
        return sourceData;
    }

    /**
     * Discards lines until the trimmed line equals GC CYCLE TABLE:. Like the header scan, readLine
     * throws if the stream ends first.
     */
    private void readStructuredData(BufferedReader reader) throws IOException {
        String line;
        do {
            line = readLine(reader);
        } while (!line.trim().equals("GC CYCLE TABLE:"));
    }

    /**
     * Reads one record and returns its fields as strings keyed Area:Phase:Measure, or returns null
     * when the first line is the END DUMP marker. Values are taken by position, not by the name
     * before each '=', so the order of the lines and values below must match the log exactly. A
     * value that is absent is stored as null.
     */
    private HashMap parseEntry(BufferedReader reader, OutputProperties outputProperties) throws IOException {
        HashMap result = new HashMap();

        int[] cursor;
        String value;
        String line = readLine(reader).trim();
        if (line.trim().startsWith("******** END DUMP")) {
            return null;
        }

        // cycle summary line
        cursor = new int[1];
        // cursor is a one-element array, so nextValue can advance the scan position across several
        // calls on the same line.
        cursor[0] = 0;
        // The summary line supplies six values in order: Cycle, Reason, Type, Internal_Cycles,
        // Excessive_GC and Interval_Time.
        value = nextValue(line, cursor);
        result.put("Cycle", value);
        value = nextValue(line, cursor);
        result.put("Reason", value);
        value = nextValue(line, cursor);
        result.put("Type", value);
        value = nextValue(line, cursor);
        result.put("Internal_Cycles", value);
        value = nextValue(line, cursor);
        result.put("Excessive_GC", value);
        value = nextValue(line, cursor);
        result.put("Interval_Time", value);

        // next line is ignored
        readLine(reader);

        // start time and heap duration
        line = readLine(reader).trim();
        // getTime reads the HEAP= timestamp from this line, and the line's last space-separated
        // token is the heap duration.
        long longValue = getTime(line);
        result.put("Start_Time", Long.toString(longValue));
        value = lastValue(line);
        result.put("Duration:Heap", value);

        // mark duration
        line = readLine(reader).trim();
        value = lastValue(line);
        result.put("Duration:Mark", value);

        // sweep duration
        line = readLine(reader).trim();
        value = lastValue(line);
        result.put("Duration:Sweep", value);

        // This line is always dropped. When it starts with COMPACT=, the line after it is dropped
        // as well, before the GC heap line is read.
        line = readLine(reader).trim();
        if (line.startsWith("COMPACT=")) {
            line = readLine(reader);
        }

        String[] values;
        // GC heap (start and end of GC)
        line = readLine(reader).trim();
        cursor = new int[1];
        cursor[0] = 0;
        // decompose splits each slash group into Total, Allocated and Free. For example,
        // 2048/1536/512 gives Total 2048, Allocated 1536 and Free 512.
        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("GC_Heap:Start:Total", values[0]);
        result.put("GC_Heap:Start:Allocated", values[1]);
        result.put("GC_Heap:Start:Free", values[2]);
        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("GC_Heap:End:Total", values[0]);
        result.put("GC_Heap:End:Allocated", values[1]);
        result.put("GC_Heap:End:Free", values[2]);

        // One line carries four groups in order: nursery start, nursery end, tenured start and
        // tenured end.
        line = readLine(reader).trim();
        cursor = new int[1];
        cursor[0] = 0;
        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("Nursery:Start:Total", values[0]);
        result.put("Nursery:Start:Allocated", values[1]);
        result.put("Nursery:Start:Free", values[2]);
        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("Nursery:End:Total", values[0]);
        result.put("Nursery:End:Allocated", values[1]);
        result.put("Nursery:End:Free", values[2]);

        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("Tenured:Start:Total", values[0]);
        result.put("Tenured:Start:Allocated", values[1]);
        result.put("Tenured:Start:Free", values[2]);
        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("Tenured:End:Total", values[0]);
        result.put("Tenured:End:Allocated", values[1]);
        result.put("Tenured:End:Free", values[2]);

        // SOA (start and end of GC)
        line = readLine(reader).trim();
        // SOA start and end, then LOA start and end, all come from this one line and share the
        // cursor.
        cursor = new int[1];
        cursor[0] = 0;
        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("SOA:Start:Total", values[0]);
        result.put("SOA:Start:Allocated", values[1]);
        result.put("SOA:Start:Free", values[2]);
        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("SOA:End:Total", values[0]);
        result.put("SOA:End:Allocated", values[1]);
        result.put("SOA:End:Free", values[2]);

        // LOA (start and end of GC)
        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("LOA:Start:Total", values[0]);
        result.put("LOA:Start:Allocated", values[1]);
        result.put("LOA:Start:Free", values[2]);
        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("LOA:End:Total", values[0]);
        result.put("LOA:End:Allocated", values[1]);
        result.put("LOA:End:Free", values[2]);

        // OTHER (first value skipped)
        line = readLine(reader).trim();
        cursor = new int[1];
        cursor[0] = 0;
        // The first value is read and thrown away. The next four groups are Final, Weak, Soft and
        // Phantom, each a start/end pair.
        value = nextValue(line, cursor);
        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("Final:Start", values[0]);
        result.put("Final:End", values[1]);
        // Cleared is start minus end, so 10/4 stores 6. A group with no second part leaves
        // values[1] null, and parseLong then throws.
        long freed = Long.parseLong(values[0]) - Long.parseLong(values[1]);
        result.put("Final:Cleared", Long.toString(freed));

        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("Weak:Start", values[0]);
        result.put("Weak:End", values[1]);
        freed = Long.parseLong(values[0]) - Long.parseLong(values[1]);
        result.put("Weak:Cleared", Long.toString(freed));

        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("Soft:Start", values[0]);
        result.put("Soft:End", values[1]);
        freed = Long.parseLong(values[0]) - Long.parseLong(values[1]);
        result.put("Soft:Cleared", Long.toString(freed));

        value = nextValue(line, cursor);
        values = decompose(value);
        result.put("Phantom:Start", values[0]);
        result.put("Phantom:End", values[1]);
        freed = Long.parseLong(values[0]) - Long.parseLong(values[1]);
        result.put("Phantom:Cleared", Long.toString(freed));

        // ignore rest of the cycle table data

        return result;
    }

    /**
     * Returns the next logical line, trimmed and upper-cased. If the current line ends with '+',
     * the text before its last '+' is joined to the lookahead and the lookahead is refilled, so
     * "A=1 +" then "B=2" gives "A=1 B=2". At most one following line is joined per call. At end of
     * stream the line is null and trim throws.
     */
    private String readLine(BufferedReader reader) throws IOException {
        if (nextLine == null) {
            nextLine = readRawLine(reader);
        }
        String line = nextLine;
        nextLine = readRawLine(reader);

        // lines with trailing + continue on the next line
        // this is 'handled' when line retrieved
        if (line.trim().endsWith("+")) {
            // strip off the trailing '+'
            line = line.substring(0, line.lastIndexOf('+'));
            // concatenate so far
            line = line + nextLine;
            // get the next line
            nextLine = readRawLine(reader);
        }

        return line.trim().toUpperCase();
    }

    /**
     * Returns the next raw line, skipping any whose trimmed text starts with DISPLAY/ALTER/DUMP,
     * and returns null at end of stream. The match is case-sensitive because it runs before
     * upper-casing.
     */
    private String readRawLine(BufferedReader reader) throws IOException {
        String line;
        do {
            line = reader.readLine();
        } while (line != null && line.trim().startsWith("DISPLAY/ALTER/DUMP"));

        return line;
    }

    // passing the integer to allow the ability to pass a 'start location' enabling multiple readings from single line

    private String nextValue(String line, int[] cursor) {
        // look for an '='
        int position = line.indexOf('=', cursor[0]);
        // Returns null when no '=' remains at or after the cursor, and the cursor is left
        // unchanged. The text before the '=' is never checked.
        if (position == -1) {
            // not found
            return null;
        }

        // look for a ' ' or eol
        int space = line.indexOf(' ', position);
        if (space == -1) {
            space = line.length();
        }

        // return everything between '=' and ' '
        String value = line.substring(position + 1, space);

        // Example: on "CYCLE=5 REASON=X" from 0, '=' is at 5 and the space at 7, giving "5" and
        // cursor 8. The next call gives "X" and cursor 17.
        cursor[0] = space + 1;
        return value;
    }

    /**
     * Returns the text after the last space, or null when there is none. Callers pass trimmed
     * lines, so this is the final token.
     */
    private String lastValue(String line) {
        // look for last ' '
        int position = line.lastIndexOf(' ');
        if (position == -1) {
            // not found
            return null;
        }

        // return everything after the last ' '
        return line.substring(position + 1);
    }

    /**
     * Splits a slash-separated group into at most four parts, and unused slots stay null; a fifth
     * part would overflow the array and throw. An empty trailing part is dropped, so "1/2/" gives
     * 1, 2, null, null. A null value returns null, which makes the callers' values[0] throw.
     */
    private String[] decompose(String value) {

        if (value == null) {
            return null;
        }

        String[] result = new String[4];

        // all groups are '/' separated
        int index = 0;
        int slash;
        int position = 0;
        while (position < value.length()) {
            // look for '/'
            slash = value.indexOf('/', position);
            if (slash == -1) {
                // not found
                slash = value.length();
            }

            result[index++] = value.substring(position, slash);

            position = slash + 1;
        }

        return result;
    }

    private long getTime(String line) {
        Matcher m = DATE_PATTERN.matcher(line);
        // The result of find is not checked; without a match, the first group call throws
        // IllegalStateException.
        m.find();

        int month = Integer.parseInt(m.group(1));
        int day = Integer.parseInt(m.group(2));
        int year = Integer.parseInt(m.group(3));
        int hour = Integer.parseInt(m.group(4));
        int minute = Integer.parseInt(m.group(5));
        int second = Integer.parseInt(m.group(6));
        long us = Integer.parseInt(m.group(7));

        Calendar cal = Calendar.getInstance();
        // Calendar.getInstance() starts at the current time in the default time zone, and set
        // leaves its MILLISECOND field as it was, so msFlaky can carry up to 999 stray
        // milliseconds.
        cal.set(year, month - 1, day, hour, 0, 0);

        long msFlaky = cal.getTimeInMillis();
        // Adding half an hour before dividing by one hour rounds to whole hours since the epoch,
        // which discards those stray milliseconds.
        long hours = (msFlaky + (30 * 60 * 1000)) / (60 * 60 * 1000);

        // Example: minute 5, second 7 and fraction 123456 add 307123456 past the hour start, and
        // rounding turns that into 307123 ms.
        us = ((hours * 60 + minute) * 60 + second) * 1000 * 1000 + us;
        // round to millis
        return (us + 500) / 1000;
    }

    /**
     * Adds the value unchanged. Long.parseLong throws a NumberFormatException if the stored value
     * is null or not a number.
     */
    private void conditionallyAddNumericPoint(TupleData tupleData, HashMap entry, String id) {
        if (entry.containsKey(id)) {
            addNumericPoint(tupleData, entry.get(id));
        } else {
            LOGGER.log(Level.SEVERE, "ID not found:" + id);
        }
    }

    private void addNumericPoint(TupleData tupleData, Object entry) {
        addDataPoint(tupleData, Long.parseLong((String) entry));
    }

    private void conditionallyAddNumericPointK(TupleData tupleData, HashMap entry, String id) {
        if (entry.containsKey(id)) {
            addNumericPointK(tupleData, entry.get(id));
        } else {
            LOGGER.log(Level.SEVERE, "ID not found:" + id);
        }
    }

    /**
     * Multiplies by 1024, so 300 becomes 307200. A value above Long.MAX_VALUE / 1024 would wrap
     * around silently.
     */
    private void addNumericPointK(TupleData tupleData, Object entry) {
        addDataPoint(tupleData, Long.parseLong((String) entry) * 1024);
    }


    private void conditionallyAddNumericPointU(TupleData tupleData, HashMap entry, String id) {
        if (entry.containsKey(id)) {
            addNumericPointU(tupleData, entry.get(id));
        } else {
            LOGGER.log(Level.SEVERE, "ID not found:" + id);
        }
    }

    /**
     * Divides by 1000, rounding half up for non-negative values: 1499 gives 1 and 1500 gives 2.
     */
    private void addNumericPointU(TupleData tupleData, Object entry) {
        addDataPoint(tupleData, (Long.parseLong((String) entry) + 500) / 1000);
    }

    private void addDataPoint(TupleData tupleData, long value) {
        // every point is added with an empty String
        tupleData.addDataPoint(value, "");
    }

    /**
     * Builds the x axis around a new GCNumberConverter, the heap, number and time y axes, and one
     * builder per series, then attaches metadata. Pause series come from pauseFactory, heap series
     * from heapFactory and the rest from factory. Each key is both the tuple id and the Messages
     * key for its label.
     */
    private void createTuples(Source source, OutputProperties outputProps) throws GCAndMemoryVisualizerException {

        gcNumberConverter = new GCNumberConverter();
        xAxis = VGCAxes.prepareXAxis(source, gcNumberConverter, outputProps);

        heapAxis = VGCAxes.prepareHeapAxis(outputProps);
        numberAxis = VGCAxes.prepareNumberAxis(outputProps);
        timeAxis = VGCAxes.prepareTimeAxis(outputProps);

        cycleTimes = createPauseTuple("I5V5r4Labels.total.cycle.times", xAxis, timeAxis);
        markTimes = createPauseTuple("VGCLabels.mark.times", xAxis, timeAxis);
        sweepTimes = createPauseTuple("VGCLabels.sweep.times", xAxis, timeAxis);
        softReferences = createTuple("VGCLabels.soft.references.cleared", xAxis, numberAxis);
        weakReferences = createTuple("VGCLabels.weak.references.cleared", xAxis, numberAxis);
        finalReferences = createTuple("VGCLabels.objects.queued.for.finalization", xAxis, numberAxis);
        phantomReferences = createTuple("VGCLabels.phantom.references.cleared", xAxis, numberAxis);
        usedHeap = createHeapTuple("VGCLabels.live.normal.heap.after.gc", xAxis, heapAxis);
        freeHeap = createHeapTuple("VGCLabels.free.flat.heap", xAxis, heapAxis);
        heapSize = createHeapTuple("VGCLabels.flat.heap.size", xAxis, heapAxis);
        freeLOABefore = createHeapTuple("VGCLabels.free.loa.before.collection", xAxis, heapAxis);
        freeLOAAfter = createHeapTuple("VGCLabels.free.loa.after.collection", xAxis, heapAxis);
        freeSOABefore = createHeapTuple("VGCLabels.free.soa.before.collection", xAxis, heapAxis);
        freeSOAAfter = createHeapTuple("VGCLabels.free.soa.after.collection", xAxis, heapAxis);
        totalLOABefore = createHeapTuple("VGCLabels.total.loa.before", xAxis, heapAxis);
        totalLOAAfter = createHeapTuple("VGCLabels.total.loa.after", xAxis, heapAxis);
        totalSOABefore = createHeapTuple("VGCLabels.total.soa.before", xAxis, heapAxis);
        totalSOAAfter = createHeapTuple("VGCLabels.total.soa.after", xAxis, heapAxis);
        gcInterval = createTuple("VGCLabels.trigger.intervals", xAxis, timeAxis);

        // hard code the metadata
        TupleMetaData softReferencesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX,
                        TupleMetaData.TableField.TOTAL });
        // Each series gets its own TupleMetaData. The four reference series and the mark and sweep
        // times list MEAN, MIN, MAX and TOTAL; the heap, interval and total cycle time series list
        // only MEAN, MIN and MAX.
        TupleMetaData weakReferencesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX,
                        TupleMetaData.TableField.TOTAL });
        TupleMetaData finalReferencesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX,
                        TupleMetaData.TableField.TOTAL });
        TupleMetaData phantomReferencesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX,
                        TupleMetaData.TableField.TOTAL });
        TupleMetaData markTimesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX,
                        TupleMetaData.TableField.TOTAL });
        TupleMetaData sweepTimesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX,
                        TupleMetaData.TableField.TOTAL });
        TupleMetaData usedHeapMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData freeHeapMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData heapSizeMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData freeLOABeforeMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData freeLOAAfterMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData freeSOABeforeMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData freeSOAAfterMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData totalLOABeforeMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData totalSOABeforeMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData totalLOAAfterMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData totalSOAAfterMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData gcIntervalMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
        TupleMetaData cycleTimesMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
                new TupleMetaData.TableField[] { TupleMetaData.TableField.MEAN,
                        TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });

        // Every builder created above receives its metadata here, nineteen in all.
        softReferences.setTupleMetaData(softReferencesMetaData);
        weakReferences.setTupleMetaData(weakReferencesMetaData);
        finalReferences.setTupleMetaData(finalReferencesMetaData);
        phantomReferences.setTupleMetaData(phantomReferencesMetaData);
        markTimes.setTupleMetaData(markTimesMetaData);
        sweepTimes.setTupleMetaData(sweepTimesMetaData);
        usedHeap.setTupleMetaData(usedHeapMetaData);
        freeHeap.setTupleMetaData(freeHeapMetaData);
        heapSize.setTupleMetaData(heapSizeMetaData);
        freeLOABefore.setTupleMetaData(freeLOABeforeMetaData);
        freeLOAAfter.setTupleMetaData(freeLOAAfterMetaData);
        freeSOABefore.setTupleMetaData(freeSOABeforeMetaData);
        freeSOAAfter.setTupleMetaData(freeSOAAfterMetaData);
        totalLOABefore.setTupleMetaData(totalLOABeforeMetaData);
        totalSOABefore.setTupleMetaData(totalSOABeforeMetaData);
        totalLOAAfter.setTupleMetaData(totalLOAAfterMetaData);
        totalSOAAfter.setTupleMetaData(totalSOAAfterMetaData);
        gcInterval.setTupleMetaData(gcIntervalMetaData);
        cycleTimes.setTupleMetaData(cycleTimesMetaData);
    }

    private TupleDataBuilder createTuple(String key, XDataAxis xAxis, YDataAxis y) {
        AxisPair axisPair = factory.createAxisPair(xAxis, y);
        return factory.createTupleData(key, Messages.getString(key), axisPair);
    }

    private TupleDataBuilder createHeapTuple(String key, XDataAxis xAxis, YDataAxis y) {
        AxisPair axisPair = heapFactory.createAxisPair(xAxis, y);
        return heapFactory.createTupleData(key, Messages.getString(key), axisPair);
    }

    private TupleDataBuilder createPauseTuple(String key, XDataAxis xAxis, YDataAxis y) {
        AxisPair axisPair = pauseFactory.createAxisPair(xAxis, y);
        return pauseFactory.createTupleData(key, Messages.getString(key), axisPair);
    }

    /**
     * Lets callers skip building trace strings when FINE logging is off.
     */
    private boolean tracing() {
        return LOGGER.isLoggable(Level.FINE);
    }

    private void trace(String message) {
        LOGGER.log(Level.FINE, message);
    }

    /**
     * Name taken from the Source at the start of parse; it is null before the first parse.
     */
    protected String getSourceName() {
        return sourceName;
    }

}
