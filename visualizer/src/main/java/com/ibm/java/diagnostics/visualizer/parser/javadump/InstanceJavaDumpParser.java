package com.ibm.java.diagnostics.visualizer.parser.javadump;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.StructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.data.SourceDataImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCDataManager;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCPlainTextParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Parser for javadump files
 * 
 */
public class InstanceJavaDumpParser extends VGCPlainTextParser {

    /** Identifier for IBM JVM */
    private static final String IBM = "IBM";

    /** Name of VERBOSE GC log */
    public static final String VERBOSEGCLOG = "VERBOSEGCLOG";

    /** Indicator that VERBOSE GC is enabled */
    public static final String VERBOSEGCENABLED = "VERBOSEGCENABLED";

    /** Type of file: javacore */
    public static final String FILETYPE = "FILETYPE";

    private static final String LOCALGC_EVENT = "LocalGC";

    private static final String GLOBALGC_EVENT = "GlobalGC";

    /**
     * Holds the known mappings plus every dynamically created field, so an instance serves a
     * single parse.
     */
    private HashMap<String, String> allFields = new HashMap<String, String>();

    /**
     * Midnight of the dump date in milliseconds since 1970; stays 0 if no 1TIDATETIME date was
     * parsed.
     */
    private long baseTimeStamp;

    /**
     * Starts of these event types move the X position; starts of other types do not.
     */
    private static final Set<String> GCCYCLEEVENTS = new HashSet<String>();

    static {
        GCCYCLEEVENTS.add(GLOBALGC_EVENT);
        GCCYCLEEVENTS.add(LOCALGC_EVENT);
    }

    /**
     * Pattern to match two digits
     */
    private final static String TWODIGITS = "[0-9][0-9]";

    /**
     * Pattern to match two or more digits
     */
    private final static String SECONDFRACTIONDIGITS = "[0-9][0-9][0-9]*";

    /**
     * Pattern to match a 3 letter time zone
     */
    private final static String TIMEZONE = "[A-Z][A-Z][A-Z]";

    /**
     * Pattern to match a word consisting of alpha characters and digits
     */
    private final static String STRINGPATTERN = "[A-Za-z0-9]+";

    /**
     * Open bracket
     */
    private final static String openBracket = "(";
    /**
     * Close bracket
     */
    private final static String closeBracket = ")";

    /**
     * COLON character
     */
    private final static String COLON = ":";

    /**
     * SPACE character
     */
    private final static String SPACE = " ";

    /**
     * Event start pattern
     */
    private final static String EVENTSTARTPATTERN = "3STHSTTYPE     " + openBracket + TWODIGITS + COLON + TWODIGITS
            + COLON + TWODIGITS + COLON + SECONDFRACTIONDIGITS + SPACE + TIMEZONE + closeBracket + SPACE + "j9mm"
            + "." + TWODIGITS + SPACE + "-" + SPACE + "  " + openBracket + STRINGPATTERN + closeBracket + SPACE
            + "start:?" + SPACE + "(.*)";

    /**
     * Event end pattern
     */
    private final static String EVENTENDPATTERN = "3STHSTTYPE     " + openBracket + TWODIGITS + COLON + TWODIGITS
            + COLON + TWODIGITS + COLON + SECONDFRACTIONDIGITS + SPACE + TIMEZONE + closeBracket + SPACE + "j9mm"
            + "." + TWODIGITS + SPACE + "-" + SPACE + "  " + openBracket + STRINGPATTERN + closeBracket + SPACE
            + "end:?" + SPACE + "(.*)";

    /**
     * Pattern that matches a core timestamp dump
     */
    private final static String CORETIMESTAMPPATTERN = "1TIDATETIME" + ".*" + "Date:" + ".*" + SPACE + openBracket
            + "[0-9][0-9][0-9][0-9]/[0-9][0-9]/[0-9][0-9]" + closeBracket + SPACE + "at " + TWODIGITS + COLON
            + TWODIGITS + COLON + TWODIGITS;

    /**
     * Pattern that matches the verbose GC flag
     */
    private final static String VERBOSEGCFLAGPATTERN = "2CIUSERARG" + SPACE + "*" + "-verbose:gc";

    /**
     * Pattern that matches the verbose GC log option
     */
    private final static String VERBOSEGCLOGPATTERN = "2CIUSERARG" + SPACE + "*" + "-Xverbosegclog:(.*)";

    /**
     * Group that contains the date and time
     */
    private static final int DATEGROUP = 1;

    /**
     * Group that contains the event type
     */
    private static final int EVENTTYPEGROUP = 2;

    /**
     * Group that contains the extra data
     */
    private static final int EXTRADATAGROUP = 3;

    private boolean verboseGCEnabled = false;

    private String verboseGCLogName = null;

    private String sourceName;

    private final DataFactory hiddenFactory = DataFactory.getFactory(DataFactory.HIDDEN);

    @Override
    protected boolean isTimeStampRelative() {
        // X values are absolute milliseconds since 1970, made of the base date plus time of day.
        return false;
    }

    /**
     * <p>
     * Parse this input data and return a structured output object. This
     * implementation calls all the individual methods required to achieve the
     * parsing.
     * </p>
     * <p>
     * This object will not be reused after the call to {@link #parse(Source, OutputProperties)}
     * and so it is not necessary to tidy up any state variable after this call.
     * </p>
     * 
     * @param source input data, never <code>null</code>
     * @param properties properties to configure the output
     * @return structure data, never <code>null</code>
     */
    public SourceData parse(Source source, OutputProperties properties) {
        SourceData data = new SourceDataImpl(source.getName());
        sourceName = source.getName();
        // set up the axes and tuples we already know about
        dataManager = new VGCDataManager(source, data, properties);
        initialiseAxesAndKnownTuples(source, properties);
        // extract all the events into a single events list
        List<EventRecord> events = extractEvents(source);
        // Instantiate the tuples required for the labels found in the
        // events list
        populateTuples(events);
        // Must run after extractEvents, which sets the verbose GC flag and log name reported here.
        addMessages(data);
        // Called last, after every data point has been added.
        dataManager.complete();
        return data;
    }

    private void addMessages(SourceData data) {
        // The log name is added only under the enabled flag; extractEvents never sets the name
        // without also setting the flag.
        StructuredDataBuilder info = hiddenFactory.createStructuredData(InstanceJavaDumpParser.class.getName(),
                InstanceJavaDumpParser.class.getName());
        info.put(FILETYPE, "javacore");
        if (verboseGCEnabled) {
            info.put(VERBOSEGCENABLED, "enabled");
            if (verboseGCLogName != null) {
                info.put(VERBOSEGCLOG, verboseGCLogName);
            }
        }
        data.addData(info, DataLevel.VARIANT);
        // Uses factory rather than hiddenFactory, unlike the info data above.
        UnstructuredData versionData = factory.createUnstructuredData("VGCLabels.version",
                Messages.getString("VGCLabels.version"), IBM);
        data.addData(versionData, DataLevel.VARIANT);
    }

    /**
     * Map the known event data names to their field labels
     * 
     * @param source the source of data
     * @param properties the output properties
     */
    private void initialiseAxesAndKnownTuples(Source source, OutputProperties properties) {
        // These entries map event-derived names to label keys of predefined fields. Names not
        // listed get a dynamic field named after themselves on first use, see the findOrCreate
        // methods. GlobalGC durations go to the exclusive-access pause label.
        allFields.put("Mark", "VGCLabels.mark.times");
        allFields.put("Sweep", "VGCLabels.sweep.times");
        allFields.put("Compact", "VGCLabels.compact.times");
        allFields.put("GlobalGC", "VGCLabels.pause.times.with.exclusive.access");
        for (String gcType : new String[] { GLOBALGC_EVENT, LOCALGC_EVENT }) {
            allFields.put(gcType + ".end.newspace.free", "VGCLabels.free.nursery.heap");
            allFields.put(gcType + ".end.newspace.used", "VGCLabels.live.nursery.heap.after.gc");
            allFields.put(gcType + ".end.newspace.total", "VGCLabels.nursery.size");
            allFields.put(gcType + ".end.oldspace.free", "VGCLabels.free.tenured.heap");
            allFields.put(gcType + ".end.oldspace.used", "VGCLabels.live.tenured.heap.after.gc");
            allFields.put(gcType + ".end.oldspace.total", "VGCLabels.tenured.heap.size");
            allFields.put(gcType + ".end.space.free", "VGCLabels.free.flat.heap");
            allFields.put(gcType + ".end.space.used", "VGCLabels.live.normal.heap.after.gc");
            allFields.put(gcType + ".end.space.total", "VGCLabels.flat.heap.size");
            allFields.put(gcType + ".end.loa.free", "VGCLabels.free.loa.after.collection");
            allFields.put(gcType + ".end.loa.used", "VGCLabels.used.loa.after.collection");
            allFields.put(gcType + ".end.loa.total", "VGCLabels.total.loa.after");
            allFields.put(gcType + ".diff.weakrefs", "VGCLabels.weak.references.cleared");
            allFields.put(gcType + ".diff.soft", "VGCLabels.soft.references.cleared");
            allFields.put(gcType + ".diff.phantom", "VGCLabels.phantom.references.cleared");
            allFields.put(gcType + ".start.weakrefs", "VGCLabels.weak.references.before.collection");
            allFields.put(gcType + ".start.soft", "VGCLabels.soft.references.before.collection");
            allFields.put(gcType + ".start.phantom", "VGCLabels.phantom.references.before.collection");
            allFields.put(gcType + ".end.weakrefs", "VGCLabels.weak.references.after.collection");
            allFields.put(gcType + ".end.soft", "VGCLabels.soft.references.after.collection");
            allFields.put(gcType + ".end.phantom", "VGCLabels.phantom.references.after.collection");

        }
    }

    /**
     * Extract all event records
     * 
     * @param source the source of data
     * @return all the event records
     */
    private List<EventRecord> extractEvents(Source source) {
        List<EventRecord> events = new LinkedList<EventRecord>();
        try {
            // A read error ends the scan; its stack trace is printed and the events read so far
            // are still returned.
            BufferedReader reader = source.getSafeBufferedStreamReader();
            String line = reader.readLine();
            // openBracket and closeBracket are regex group delimiters, not literal text. In the
            // event patterns, group 1 is the "HH:MM:SS:fraction ZONE" time, group 2 is the event
            // name and group 3 is the rest of the line. DATEGROUP, EVENTTYPEGROUP and
            // EXTRADATAGROUP depend on that order. matches() needs the whole line to fit a
            // pattern.
            Pattern startPattern = Pattern.compile(EVENTSTARTPATTERN);
            Pattern endPattern = Pattern.compile(EVENTENDPATTERN);
            Pattern coreTimeStampPattern = Pattern.compile(CORETIMESTAMPPATTERN);
            Pattern verboseGCFlagPattern = Pattern.compile(VERBOSEGCFLAGPATTERN);
            Pattern verboseGCLogPattern = Pattern.compile(VERBOSEGCLOGPATTERN);
            while (line != null) {
                Matcher startMatcher = startPattern.matcher(line);
                Matcher endMatcher = endPattern.matcher(line);
                Matcher coreTimeStampMatcher = coreTimeStampPattern.matcher(line);
                Matcher verboseGCFlagMatcher = verboseGCFlagPattern.matcher(line);
                Matcher verboseGCLogMatcher = verboseGCLogPattern.matcher(line);
                if (startMatcher.matches()) { // Start of event
                    String timeStamp = startMatcher.group(DATEGROUP);
                    String eventType = startMatcher.group(EVENTTYPEGROUP);
                    String extraData = startMatcher.group(EXTRADATAGROUP);
                    events.add(new EventRecord(timeStamp, EventRecord.EVENTSTART, eventType, extraData));
                }
                if (endMatcher.matches()) { // End of event
                    String timeStamp = endMatcher.group(DATEGROUP);
                    String eventType = endMatcher.group(EVENTTYPEGROUP);
                    String extraData = endMatcher.group(EXTRADATAGROUP);

                    events.add(new EventRecord(timeStamp, EventRecord.EVENTEND, eventType, extraData));
                }
                if (coreTimeStampMatcher.matches()) { // Record the base
                                                      // timestamp
                    String coreTimeStamp = coreTimeStampMatcher.group(1);
                    try {
                        // The only group in CORETIMESTAMPPATTERN is the "yyyy/MM/dd" date. The "at
                        // HH:MM:SS" part is not captured, so the base is midnight of the dump date
                        // in the default time zone. On a bad date the stack trace is printed and
                        // baseTimeStamp keeps its previous value, initially 0.
                        long coreTimeStampMillis = new SimpleDateFormat("yyyy/MM/dd").parse(coreTimeStamp).getTime();
                        baseTimeStamp = coreTimeStampMillis;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Either verbose option sets the flag. The whole line must match, with any number
                // of spaces after 2CIUSERARG, so a longer option text is not recognised.
                if (verboseGCFlagMatcher.matches()) {
                    verboseGCEnabled = true;
                }
                if (verboseGCLogMatcher.matches()) {
                    verboseGCEnabled = true;
                    // Keeps the text before the first comma of the option value, e.g.
                    // "gc.log,5,1000" gives "gc.log".
                    verboseGCLogName = verboseGCLogMatcher.group(1).split(",")[0];
                }
                line = reader.readLine();
            }
        } catch (GCAndMemoryVisualizerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Build the events list
     * 
     * @param events the events list
     */
    private void populateTuples(List<EventRecord> events) {
        // This comparator puts larger stamps first and is wrapped in reverseOrder below, so events
        // end up in ascending time-of-day order. Equal stamps compare as 0, and the stable sort
        // keeps them in file order.
        Comparator<EventRecord> comparator = new Comparator<EventRecord>() {
            public int compare(EventRecord o1, EventRecord o2) {
                if (o1.sortableStamp > o2.sortableStamp) {
                    return -1;
                }
                ;
                if (o1.sortableStamp < o2.sortableStamp) {
                    return 1;
                }
                ;
                return 0;
            }
        };
        // Sort the list.
        Collections.sort(events, Collections.reverseOrder(comparator));
        // ///////////////////////////////
        // Now process events one by one
        // ///////////////////////////////
        HashMap<String, Double> eventStartValues = new HashMap<String, Double>();
        // Remember the timestamp of the start of individual events
        // ///////////////////////////
        // Can we establish a base timestamp?
        // //////////////////////////
        boolean noTimeStamp = true;
        // Only the first event and each GlobalGC or LocalGC start move the X position. Every other
        // data point, including phase pauses, is recorded at the X of the most recent such event.
        for (EventRecord e : events) {
            String eventKind = (e.eventKind == EventRecord.EVENTSTART) ? "start" : "end";
            // Set the timestamp for the first event and for each GC cycle start
            if (((e.eventKind == EventRecord.EVENTSTART) && (GCCYCLEEVENTS.contains(e.eventType))) || (noTimeStamp)) {
                // X is the base midnight plus the event's time of day in milliseconds, e.g.
                // 13:05:07:123456789 gives 47107123.456 ms after baseTimeStamp.
                double milliTimeStamp = e.microSecondTimeStamp() / 1000.0;
                // Convert to milliseconds since 1970
                milliTimeStamp += baseTimeStamp;
                // compensate for midnight rollover
                if (milliTimeStamp < dataManager.getCurrentX()) {
                    // A time earlier than the current X is taken as the next day and 86,400,000 ms
                    // are added; at most one day is added per event.
                    milliTimeStamp += 24 * 60 * 60 * 1000;
                }
                setCurrentTimestamp(milliTimeStamp);
                noTimeStamp = false;
            }
            if (e.eventKind == EventRecord.EVENTSTART) {
                // Start times are keyed by event type only. A second start of the same type before
                // its end overwrites the first, and an end with no stored start gives no pause
                // point.
                eventStartValues.put(e.eventType, e.microSecondTimeStamp());
                if (e.extraData != null) {
                    String eventPrefix = e.eventType + "." + eventKind + ".";
                    extracExtraStartData(e, eventPrefix);
                }
            } else if (e.eventKind == EventRecord.EVENTEND) {
                if (eventStartValues.get(e.eventType) != null) {
                    double startTime = eventStartValues.remove(e.eventType);
                    double endTime = e.microSecondTimeStamp();
                    double duration = endTime - startTime; // in microseconds
                    // The duration is in microseconds and is recorded in milliseconds, e.g. 2500
                    // µs becomes 2.5.
                    addDataPoint(findOrCreatePauseField(e.eventType), duration / 1000.0);
                } // No point in saving end point
                if (e.extraData != null) {
                    extracExtraEndData(e, e.eventType);
                }
            }
        }
    }

    /**
     * Tokens are split on single spaces, and only those containing "=" are used, as "name=count"
     * or "name=free/total". Each value must parse as a double; otherwise the NumberFormatException
     * is not caught here and leaves parse.
     */
    private void extracExtraStartData(EventRecord e, String eventPrefix) {
        for (String data : e.extraData.split(" ")) {
            if (data.indexOf("=") != -1) {
                String[] dataSplit = data.split("=");
                String dataName = eventPrefix + dataSplit[0];
                String valueString = dataSplit[1];
                if (valueString.indexOf("/") == -1) { // It is just a value
                    double value = Double.parseDouble(valueString);
                    addDataPoint(findOrCreateCountField(dataName), value);
                } else { // Value/Limit
                    String[] values = valueString.split("/");
                    String usedStr = values[0];
                    String totalStr = values[1];
                    // The first number is taken as free space. For example, "newspace=100/400"
                    // records free 100, total 400 and used 300 under the prefix plus "newspace".
                    // Pairs whose total is 0 or less are dropped.
                    double free = Double.parseDouble(usedStr);
                    double total = Double.parseDouble(totalStr);
                    if (total > 0) {
                        addDataPoint(findOrCreateBytesField(dataName + ".free"), free);
                        addDataPoint(findOrCreateBytesField(dataName + ".total"), total);
                        addDataPoint(findOrCreateBytesField(dataName + ".used"), total - free);
                    }
                }
            }
        }
    }

    /**
     * Classify and report on extra data point from the End events
     * 
     * @param e the event
     * @param eventType the type of the event
     */
    private void extracExtraEndData(EventRecord e, String eventType) {
        String eventEndPrefix = eventType + ".end.";
        String eventStartPrefix = eventType + ".start."; // Used to calculate
                                                         // difference
        // Remember the heap data
        boolean heapSizesFound = false;
        double newSpaceFree = 0;
        double newSpaceTotal = 0;
        double oldSpaceFree = 0;
        double oldSpaceTotal = 0;
        // Process the message
        for (String data : e.extraData.split(" ")) {
            if (data.indexOf("=") != -1) {
                String[] dataSplit = data.split("=");
                String dataName = dataSplit[0];
                String dataEndName = eventEndPrefix + dataName;
                String dataStartName = eventStartPrefix + dataName;
                String valueString = dataSplit[1];
                if (valueString.indexOf("/") == -1) { // It is just a value
                    double endValue = Double.parseDouble(valueString);
                    addDataPoint(findOrCreateCountField(dataEndName), endValue);
                    // we are trying to compute the difference between
                    // beginning and the end
                    if (allFields.get(dataStartName) != null) {
                        // The start key is found only if it is pre-mapped or a start event already
                        // created it. getLastValue gives the latest start value recorded, which
                        // may come from an earlier cycle if this cycle's start lacked the name.
                        // Start 120 and end 80 give 40 under "<type>.diff.<name>", which for
                        // GlobalGC and LocalGC reference names maps to the "cleared" labels.
                        String fieldName = allFields.get(dataStartName);
                        if (dataManager.fieldHasValues(fieldName)) {
                            double startVal = dataManager.getLastValue(fieldName);
                            double difference = startVal - endValue;
                            String dataDifferenceName = eventType + ".diff." + dataName;
                            addDataPoint(findOrCreateCountField(dataDifferenceName), difference);
                        }
                    }
                } else { // Value/Limit
                    String[] values = valueString.split("/");
                    String usedStr = values[0];
                    String totalStr = values[1];
                    double free = Double.parseDouble(usedStr);
                    double total = Double.parseDouble(totalStr);
                    if (total > 0) {
                        addDataPoint(findOrCreateBytesField(dataEndName + ".free"), free);
                        addDataPoint(findOrCreateBytesField(dataEndName + ".total"), total);
                        addDataPoint(findOrCreateBytesField(dataEndName + ".used"), total - free);
                        // Only oldspace and newspace feed the combined heap totals below; other
                        // names such as loa get only their own fields.
                        if (dataName.equals("oldspace")) {
                            heapSizesFound = true;
                            oldSpaceFree = free;
                            oldSpaceTotal = total;
                        }
                        if (dataName.equals("newspace")) {
                            newSpaceFree = free;
                            newSpaceTotal = total;
                        }
                    }
                }
            }
        }
        // We need to generate cumulative output for HEAP
        if (heapSizesFound) {
            // These fields are written only when oldspace had a positive total, and a missing
            // newspace counts as 0. For example, old 100/400 plus new 50/200 gives free 150, total
            // 600 and used 450, mapped to the flat heap labels.
            String dataEndName = eventEndPrefix + "space";
            double free = oldSpaceFree + newSpaceFree;
            double total = oldSpaceTotal + newSpaceTotal;
            addDataPoint(findOrCreateBytesField(dataEndName + ".free"), free);
            addDataPoint(findOrCreateBytesField(dataEndName + ".total"), total);
            addDataPoint(findOrCreateBytesField(dataEndName + ".used"), total - free);
        }

    }

    /**
     * Look for a pause data field and creat it, if not found
     * 
     * @param eventType the name of the field
     * @return the name of the field
     */
    private String findOrCreatePauseField(String eventType) {
        // Mapped names are returned without creating anything. An unmapped name becomes its own
        // field and is stored so it is created only once.
        String fieldName = allFields.get(eventType);
        // Do we have the field?
        if (fieldName == null) {
            // No
            fieldName = eventType;
            dataManager.createDynamicPauseField(fieldName);
            allFields.put(eventType, fieldName);
        }
        return fieldName;
    }

    /**
     * Look for a count data field and create it, if not found
     * 
     * @param eventType the name of the field
     * @return the name of the field
     */
    private String findOrCreateCountField(String eventType) {
        // Same rule as findOrCreatePauseField, creating a count field.
        String fieldName = allFields.get(eventType);
        // Do we have the field?
        if (fieldName == null) {
            // No
            fieldName = eventType;
            dataManager.createDynamicCountField(fieldName);
            allFields.put(eventType, fieldName);
        }
        return fieldName;
    }

    /**
     * Look for a bytes data field and create it, if not found
     * 
     * @param eventType the name of the field
     * @return the name of the field
     */
    private String findOrCreateBytesField(String eventType) {
        // Same rule as findOrCreatePauseField, creating a bytes field.
        String fieldName = allFields.get(eventType);
        // Do we have the field?
        if (fieldName == null) {
            // No
            fieldName = eventType;
            dataManager.createDynamicBytesField(fieldName);
            allFields.put(eventType, fieldName);
        }
        return fieldName;
    }

    @Override
    protected String getSourceName() {
        return sourceName;
    }

    /**
     * Structure to record individual javadump events
     * 
     */
    private static class EventRecord {
        /**
         * EVENTRECORD is only the base for the kind codes: EVENTSTART is 1 and EVENTEND is 2.
         */
        public final static int EVENTRECORD = 0;

        public final static int EVENTSTART = EVENTRECORD + 1;

        public final static int EVENTEND = EVENTRECORD + 2;

        public final String timeStamp;

        public final int eventKind;

        public final String eventType;

        public final String extraData;

        /**
         * Computed once in the constructor so that sorting does not re-parse the string.
         */
        protected final double sortableStamp;

        public EventRecord(String timeStamp, int eventKind, String eventType, String extraData) {
            this.timeStamp = timeStamp;
            this.eventKind = eventKind;
            this.eventType = eventType;
            this.extraData = extraData;
            this.sortableStamp = sortableStamp();
        }

        /**
         * Create a sortable timestamp
         * 
         * @return a timestamp that can be sorted
         */
        private double sortableStamp() { // Convert to a
                                         // timestamp that can be sorted
            String[] timeStampParts = timeStamp.split(" ")[0].split(":");
            // Joining hours, minutes and seconds gives a number that sorts like the time of day,
            // with the fraction scaled as nanoseconds, e.g. "13:05:07:123456789" gives
            // 130507.123456789. split(" ")[0] drops the time zone.
            double sortableTimeStamp = Double.valueOf(timeStampParts[0] + timeStampParts[1] + timeStampParts[2]);
            sortableTimeStamp += Double.valueOf(timeStampParts[3]) / 1000000000.0;
            return sortableTimeStamp;
        }

        /**
         * Get the timestamp in microseconds
         * 
         * @return the timestamp in microseconds
         */
        public double microSecondTimeStamp() {
            final long MINUTES = 60;
            final long SECONDS = 60;
            final long MICROSECONDS = 1000000;
            String[] timeStampParts = timeStamp.split(" ")[0].split(":");
            long hourMicros = Long.valueOf(timeStampParts[0]) * MINUTES * SECONDS * MICROSECONDS;
            long minuteMicros = Long.valueOf(timeStampParts[1]) * SECONDS * MICROSECONDS;
            long secondMicros = Long.valueOf(timeStampParts[2]) * MICROSECONDS;
            // The fraction is treated as nanoseconds, e.g. "123456789" adds 123456 µs.
            long nanoMicros = Long.valueOf(timeStampParts[3]) / 1000;
            double micros = hourMicros + minuteMicros + secondMicros + nanoMicros;
            return micros;
        }

    }

}
