/*
 * Reads a plain-text garbage-collection trace one line at a time and turns it into labelled data
 * points on a SourceData, through a VGCDataManager that each parse call creates afresh. Only lines
 * starting with "[" are examined: handleGC tries the one-line collection summary pattern first,
 * then the four verbose heap report patterns, and passes anything else to handleNVP for name=value
 * parsing. Summary and name=value lines carry a millisecond time that goes through
 * updateTimestamp, which sets the current timestamp and, on the first acceptable value, records
 * the version. Verbose report lines set no time and attach to whatever timestamp was set last. The
 * seenGoodTimestamp flag is the shared gate: no handler records data until it is set, and only the
 * start of parse clears it, while the dataLabels and dataTypes tables decide which name=value keys
 * become data and how each is parsed.
 */
package com.ibm.java.diagnostics.visualizer.gc.v8support.parser;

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
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Per-run state lives in instance fields: sourceName and seenGoodTimestamp here, plus the
 * inherited sourceData and dataManager, all overwritten at the start of parse.
 */
public class InstanceV8Parser extends VGCPlainTextParser{
	
	private static final Logger TRACE = LogFactory.getTrace(InstanceV8Parser.class);
	
	private static final long SECOND_MS = 1000L;
	private static final long MINUTE_MS = 60 * SECOND_MS;
	private static final long HOUR_MS = 60 * MINUTE_MS;
	private static final long DAY_MS = 24 * HOUR_MS;
	private static final long YEAR_MS = 365L * DAY_MS;
	
	/**
	 * Multipliers that turn the KB figures of verbose report lines and the MB figures of summary
	 * lines into bytes; for example 2.5 MB becomes 2.5 × 1048576 = 2621440 bytes.
	 */
	private static final long BYTES_IN_KB = 1024L;
	private static final long BYTES_IN_MB = 1024L * 1024L;
	
	private static final String SQBRACKET = "[";
	private static final String SQCLOSE_BRACKET = "]";
	private static final String BRACKET = "(";
	private static final String CLOSE_BRACKET = ")";
	private static final String EQUALS = "=";
	private static final String SPACE = " ";
	private static final String FSLASH = "/";
	
	/**
	 * Always true: the times this parser hands to setCurrentTimestamp are the millisecond counts
	 * read from each line as they stand.
	 */
	protected boolean isTimeStampRelative() {
		return true;
	}
	
    /**
     * Text stored as the variant-level version entry by addVersion.
     */
    private static final String VERSION = "V8Node";
    
    /**
     * Returns the name recorded by the most recent parse call; before the first call the field is
     * still null.
     */
    protected String getSourceName()
    {
        return sourceName;
    }
	private String sourceName;

	/**
	 * Each reason group is its phrases joined with no separator, and traceGCHandler tests whether
	 * this joined text contains the extracted message, so a message matches when it equals any
	 * listed phrase or any fragment of the joined text, including one spanning two phrases.
	 */
	private static final String IDLE_REASON_CODES = "idle notification" + "idle notification: finalize incremental" + "idle notification: contexts disposed" + "idle notification: finalize idle round";
	private static final String DEBUG_REASON_CODES = "Debug::CreateScriptCache" + "Debug::GetLoadedScripts" + "live" + "edit.cc ReplaceCodeObject" + "preparing for breakpoints";
	private static final String LOGGER_REASON_CODES = "Logger::LogCodeObjects" + "Logger::LogCompiledFunctions" + "Logger::LogAccessorCallbacks";
	private static final String REQ_REASON_CODES = "Runtime::PerformGC" + "StackGuard GC request";
	private static final String ALLOC_F_REASON_CODES = "allocation failure" + "failed to reserve space in paged space" + "failed to reserve space in the new space";
	private static final String LAST_REASON_CODES = "last resort gc";
	private static final String LOW_REASON_CODES = "low memory notification";
	private static final String NATIVE_REASON_CODES = "%CollectGarbage" + "%DebugConstructedBy" + "%DebugReferencedBy";
	private static final String HEAP_REASON_CODES = "Heap::EnsureHeapIsIterable" + "HeapSnapshotsCollection::FindHeapObjectById" + "HeapSnapshotsCollection::UpdateHeapObjectsMap" + "HeapSnapshotGenerator::GenerateSnapshot";
	private static final String EXT_LIMIT_REASON_CODES = "external memory allocation limit reached";
	private static final String GC_INTERRUPT_CODES = "GC interrupt";
	
	private static final String PAUSE = "pause";
	private static final String EXTERNAL = "external";
	private static final String MUTATOR = "mutator";
	private static final String MARK = "mark";
	private static final String SWEEP = "sweep";
	private static final String SWEEPNS = "sweepns";
	private static final String EVACUATE = "evacuate";
	private static final String NEW_NEW = "new_new";
	private static final String ROOT_NEW = "root_new";
	private static final String OLD_NEW = "old_new";
	private static final String COMPACTION_PTRS = "compaction_ptrs";
	private static final String INTRA ="intracompaction_ptrs";
	private static final String MISC_COMP = "misc_compaction";
	private static final String TSB = "total_size_before";
	private static final String TSA = "total_size_after";
	private static final String HSB = "holes_size_before";
	private static final String HSA = "holes_size_after";
	private static final String ALLOCATED = "allocated";
	private static final String PROMOTED = "promoted";
	private static final String STEPSCOUNT = "stepscount";
	private static final String STEPSTOOK = "stepstook";
	private static final String STEPS_COUNT = "steps_count";
	private static final String STEPS_TOOK = "steps_took";
	
	private static final String DOUBLE = "double";
	private static final String LONG = "long";
	
	/**
	 * dataLabels maps each name=value key to the label its data point is stored under, and
	 * dataTypes maps the same keys to how the value is parsed. handleNVP walks dataLabels, so a
	 * key from the log becomes data only if it is listed here; stepscount/steps_count and
	 * stepstook/steps_took share labels, so either spelling feeds the same series.
	 */
	private final static HashMap<String, String> dataLabels = new HashMap<String, String>();
	private final static HashMap<String, String> dataTypes = new HashMap<String, String>();
	
	static {
		
		dataLabels.put(PAUSE, "VGCLabels.pause.times.with.exclusive.access");
		dataLabels.put(EXTERNAL, "VGCLabels.post.processing.GC.time");
		dataLabels.put(MUTATOR, "VGCLabels.interval.between.garbage.collections");
		
		dataLabels.put(MARK, "VGCLabels.time.marking.heap.objects");
		dataLabels.put(SWEEP, "VGCLabels.time.freeing.garbage.objects.and.related.memory");
		dataLabels.put(SWEEPNS, "VGCLabels.time.freeing.objects.in.new.space");
		dataLabels.put(EVACUATE, "VGCLabels.time.evacuating.pages");
		dataLabels.put(NEW_NEW, "VGCLabels.new.new");
		dataLabels.put(ROOT_NEW, "VGCLabels.root.new");
		dataLabels.put(OLD_NEW, "VGCLabels.old.new");
		dataLabels.put(COMPACTION_PTRS, "VGCLabels.compaction.ptrs");
		dataLabels.put(INTRA, "VGCLabels.intracompaction.ptrs");
		dataLabels.put(MISC_COMP, "VGCLabels.misc.compaction");
		
		dataLabels.put(TSB, "VGCLabels.live.normal.heap.before.gc");
		dataLabels.put(TSA, "VGCLabels.live.normal.heap.after.gc");
		dataLabels.put(HSB, "VGCLabels.holes.size.before");
		dataLabels.put(HSA, "VGCLabels.holes.size.after");
		dataLabels.put(ALLOCATED, "VGCLabels.allocated");
		dataLabels.put(PROMOTED, "VGCLabels.promoted");
		dataLabels.put(STEPSCOUNT, "VGCLabels.stepscount");
		dataLabels.put(STEPSTOOK, "VGCLabels.stepstook");
		dataLabels.put(STEPS_COUNT, "VGCLabels.stepscount");
		dataLabels.put(STEPS_TOOK, "VGCLabels.stepstook");
		
		// Durations and step figures are parsed as double, while the sizes and byte counts below
		// are parsed as long, so a size written with a decimal point fails Long.parseLong and is
		// dropped.
		dataTypes.put(PAUSE, DOUBLE);
		dataTypes.put(EXTERNAL, DOUBLE);
		dataTypes.put(MUTATOR, DOUBLE);
		
		dataTypes.put(MARK, DOUBLE);
		dataTypes.put(SWEEP, DOUBLE);
		dataTypes.put(SWEEPNS, DOUBLE);
		dataTypes.put(EVACUATE, DOUBLE);
		dataTypes.put(NEW_NEW, DOUBLE);
		dataTypes.put(ROOT_NEW, DOUBLE);
		dataTypes.put(OLD_NEW, DOUBLE);
		dataTypes.put(COMPACTION_PTRS, DOUBLE);
		dataTypes.put(INTRA, DOUBLE);
		dataTypes.put(MISC_COMP, DOUBLE);
		
		dataTypes.put(TSB, LONG);
		dataTypes.put(TSA, LONG);
		dataTypes.put(HSB, LONG);
		dataTypes.put(HSA, LONG);
		dataTypes.put(ALLOCATED, LONG);
		dataTypes.put(PROMOTED, LONG);
		
		dataTypes.put(STEPSCOUNT, DOUBLE);
		dataTypes.put(STEPSTOOK, DOUBLE);
		dataTypes.put(STEPS_COUNT, DOUBLE);
		dataTypes.put(STEPS_TOOK, DOUBLE);
		
	};
	
	/**
	 * Each call resets the source data, manager and timestamp flag, so one instance can parse
	 * several sources in turn. Any exception discards everything and returns null.
	 */
	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse");
				
		// The SourceData is created first because the new VGCDataManager is handed it; both
		// replace whatever a previous parse left behind.
		sourceData = SOURCE_DATA_FACTORY.createSourceData(source.getVariantIdentifier());
		sourceName = source.getName();
		dataManager = new VGCDataManager(source, sourceData, properties);
	    // Clearing the flag means each new source must again show an acceptable timestamp before
	    // anything, including the version entry, is recorded.
	    seenGoodTimestamp = false;
				
		BufferedReader reader = source.getSafeBufferedStreamReader();
	    String line = "";
	    try{
            line = reader.readLine();
		    while(line != null){
	    		handleLine(line, reader, properties);
	    		line = reader.readLine();
            }	
		    
		    // Runs only after every line has been read, so the collected data is written out
		    // before the manager is told the run is complete; an exception earlier skips both
		    // steps.
		    writeOutSourceData();
		    dataManager.complete();
		} catch(IOException ex) {
			TRACE.warning(line);
			ex.printStackTrace();
			TRACE.log(Level.WARNING, "Caught an exception.", ex);
			sourceData = null;
			dataManager = null;
		} catch(Exception ex) { 
			ex.printStackTrace();	 
			sourceData = null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {}
		}
		TRACE.exiting(className, "parse");
		return sourceData;
	}

	
	/**
	 * Attaches the version text at variant level, with its display label looked up through
	 * Messages; updateTimestamp calls it once per parse, on the first acceptable timestamp, so a
	 * source with none gets no version entry.
	 */
	protected void addVersion(){
	    UnstructuredData versionData = factory.createUnstructuredData("VGCLabels.version", Messages.getString("VGCLabels.version"), VERSION);    
	    sourceData.addData(versionData, DataLevel.VARIANT);
	}
	
	/**
	 * Matches a one-line collection summary. For "[4321:0x1]  1200 ms: Scavenge 3.4 (6.2) -> 2.9
	 * (7.2) MB, 1.1 / 0.0 ms [allocation failure]" the groups are 1 "4321:0x1", 2 "1200", 3
	 * "Scavenge", 4 "3.4", 5 "6.2", 6 "2.9", 7 "7.2", 8 "1.1 / 0.0" (or a single figure), and 9
	 * the trailing "[allocation failure]".
	 */
	private final Pattern GC_PATTERN_INIT = Pattern.compile("\\[(\\d+\\:?\\w*)\\]\\s+(\\d+)\\s+ms:\\s+(Mark-sweep|Scavenge)\\s+(\\d+\\.\\d+)\\s+\\((\\d+.\\d+)\\)\\s+->\\s+(\\d+\\.\\d+)\\s+\\((\\d+.\\d+)\\)\\s+MB,\\s+(\\d+.?\\d?\\s*/\\s*\\d+.?\\d?|\\d+.?\\d?)\\s+ms\\s*(.*?)\\s*$");
	public final static Pattern GC_PATTERN_INIT_NVP = Pattern.compile("\\[(\\d+\\:?\\w*)\\]\\s+\\[?\\w*:?\\w*\\]?\\s+(\\d+)\\s+ms:\\s+pause=(\\d+|\\d*\\.\\d+)\\s+mutator=(\\d+|\\d*\\.\\d+)\\s+gc=(ms|s)\\s+external=(\\d+|\\d*\\.\\d+)\\s+mark=(\\d+|\\d*\\.\\d+)\\s+sweep=(\\d+|\\d*\\.\\d+)\\s+sweepns=(\\d+|\\d*\\.\\d+)\\s*(.*?)\\s*$");
	public final static Pattern GC_INIT_NVP_PAUSE = Pattern.compile("\\[(\\d+\\:?\\w*)\\]\\s+\\[?\\w*:?\\w*\\]?\\s+(\\d+)\\s+ms:\\s+");
	/**
	 * Splits the text after the last "]" into its millisecond time and the pair text, e.g. "1200
	 * ms: pause=1.5 mutator=20.0" gives "1200" and "pause=1.5 mutator=20.0".
	 */
	public final static Pattern GC_NVP_TIME = Pattern.compile("(\\d+)\\s+ms:\\s+(.*)");
	public final static Pattern GC_PATTERN_NVP_NODE0_10 = Pattern.compile("\\s*evacuate=(\\d+|\\d*\\.\\d+)\\s+new_new=(\\d+|\\d*\\.\\d+)\\s+root_new=(\\d+|\\d*\\.\\d+)\\s+old_new=(\\d+|\\d*\\.\\d+)\\s+compaction_ptrs=(\\d+|\\d*\\.\\d+)\\s+" +
			                                                              "intracompaction_ptrs=(\\d+|\\d*\\.\\d+)\\s+misc_compaction=(\\d+|\\d*\\.\\d+)\\s+" +
			                                                              "total_size_before=(\\d+)\\s+total_size_after=(\\d+)\\s+holes_size_before=(\\d+)\\s+holes_size_after=(\\d+)\\s+allocated=(\\d+)\\s+promoted=(\\d+)\\s+" +
			                                                              "stepscount=(\\d+|\\d*\\.\\d+)\\s+stepstook=(\\d+|\\d*\\.\\d+)\\s+(.*?)\\s*$");
	//properties--> sweepos=6 sweepcode=1 sweepcell=0 sweepmap=0 evacuate=0 new_new=0 root_new=0 old_new=0 compaction_ptrs=0 intracompaction_ptrs=0 misc_compaction=0 weak_closure=0 inc_weak_closure=0 weakcollection_process=0 weakcollection_clear=0 weakcollection_abort=0 total_size_before=17556688 total_size_after=17299856 holes_size_before=3588992 holes_size_after=3254808 allocated=3562520 promoted=0 semi_space_copied=2625 nodes_died_in_new=7502 nodes_copied_in_new=73 nodes_promoted=0 promotion_ratio=0% ....
	public final static Pattern GC_PATTERN_NVP_NODE_4 = Pattern.compile("\\s*sweepos=(\\d+|\\d*\\.\\d+)\\s+sweepcode=(\\d+|\\d*\\.\\d+)\\s+sweepcell=(\\d+|\\d*\\.\\d+)\\s+sweepmap=(\\d+|\\d*\\.\\d+)\\s+" +
			                                                    "evacuate=(\\d+|\\d*\\.\\d+)\\s+new_new=(\\d+|\\d*\\.\\d+)\\s+root_new=(\\d+|\\d*\\.\\d+)\\s+old_new=(\\d+|\\d*\\.\\d+)\\s+compaction_ptrs=(\\d+|\\d*\\.\\d+)\\s+" +
			                                                    "intracompaction_ptrs=(\\d+|\\d*\\.\\d+)\\s+misc_compaction=(\\d+|\\d*\\.\\d+)\\s+weak_closure=(\\d+|\\d*\\.\\d+)\\s+inc_weak_closure=(\\d+|\\d*\\.\\d+)\\s+" +
			                                                    "weakcollection_process=(\\d+|\\d*\\.\\d+)\\s+weakcollection_clear=(\\d+|\\d*\\.\\d+)\\s+weakcollection_abort=(\\d+|\\d*\\.\\d+)\\s+" +
			                                                    "total_size_before=(\\d+)\\s+total_size_after=(\\d+)\\s+holes_size_before=(\\d+)\\s+holes_size_after=(\\d+)\\s+" +
			                                                    "allocated=(\\d+)\\s+promoted=(\\d+)\\s+semi_space_copied=(\\d+)\\s+nodes_died_in_new=(\\d+)\\s+nodes_copied_in_new=(\\d+)\\s+nodes_promoted=(\\d+)\\s+" +
			                                                    "promotion_ratio=(\\d+|\\d*\\.\\d+)\\%\\s*average_survival_ratio=(\\d+|\\d*\\.\\d+)\\%\\s*promotion_rate=(\\d+|\\d*\\.\\d+)\\%\\s*semi_space_copy_rate=(\\d+|\\d*\\.\\d+)\\%\\s*" +
			                                                    "new_space_allocation_throughput=(\\d+|\\d*\\.\\d+)\\s+context_disposal_rate=(\\d+|\\d*\\.\\d+)\\s+steps_count=(\\d+|\\d*\\.\\d+)\\s+steps_took=(\\d+|\\d*\\.\\d+)\\s+(.*?)\\s*$");
	public final static Pattern GC_PATTERN_NVP_NODE0_12 = Pattern.compile("\\s*sweepos=(\\d+|\\d*\\.\\d+)\\s+sweepcode=(\\d+|\\d*\\.\\d+)\\s+sweepcell=(\\d+|\\d*\\.\\d+)\\s+sweepmap=(\\d+|\\d*\\.\\d+)\\s+" +
			                                                    "evacuate=(\\d+|\\d*\\.\\d+)\\s+new_new=(\\d+|\\d*\\.\\d+)\\s+root_new=(\\d+|\\d*\\.\\d+)\\s+old_new=(\\d+|\\d*\\.\\d+)\\s+compaction_ptrs=(\\d+|\\d*\\.\\d+)\\s+" +
			                                                    "intracompaction_ptrs=(\\d+|\\d*\\.\\d+)\\s+misc_compaction=(\\d+|\\d*\\.\\d+)\\s+" +
			                                                    "weakcollection_process=(\\d+|\\d*\\.\\d+)\\s+weakcollection_clear=(\\d+|\\d*\\.\\d+)\\s+weakcollection_abort=(\\d+|\\d*\\.\\d+)\\s+" +
			                                                    "total_size_before=(\\d+)\\s+total_size_after=(\\d+)\\s+holes_size_before=(\\d+)\\s+holes_size_after=(\\d+)\\s+" +
			                                                    "allocated=(\\d+)\\s+promoted=(\\d+)\\s+semi_space_copied=(\\d+)\\s+nodes_died_in_new=(\\d+)\\s+nodes_copied_in_new=(\\d+)\\s+nodes_promoted=(\\d+)\\s+" +
			                                                    "promotion_rate=(\\d+|\\d*\\.\\d+)\\%\\s*semi_space_copy_rate=(\\d+|\\d*\\.\\d+)\\%\\s*" +
			                                                    "steps_count=(\\d+|\\d*\\.\\d+)\\s+steps_took=(\\d+|\\d*\\.\\d+)\\s+(.*?)\\s*$");
    /**
     * Verbose heap report lines: sizes are in KB, the space line carries a committed figure that
     * the allocator line lacks, and the external memory value may be signed.
     */
    private final Pattern GC_PATTERN_VERBOSE_MEMORY_ALLOCATOR = Pattern.compile("\\[(\\d+\\:?\\w*)\\]\\s+(Memory allocator),\\s+used:\\s+(\\d+)\\s+KB,\\s+available:\\s+(\\d+)\\s+KB\\s*(.*?)\\s*$");
    private final Pattern GC_PATTERN_VERBOSE = Pattern.compile("\\[(\\d+\\:?\\w*)\\]\\s+(New space|Old pointers|Old data space|Code space|Map space|Cell space|PropertyCell space|Large object space|All spaces|Old space),\\s+used:\\s+(\\d+)\\s+KB,\\s+available:\\s+(\\d+)\\s+KB,\\s+committed:\\s+(\\d+)\\s+KB\\s*(.*?)\\s*$");
    private final Pattern GC_VERBOSE_EXTERNAL_MEMORY_REPORTED = Pattern.compile("\\[(\\d+\\:?\\w*)\\]\\s+(External memory reported)\\s+:\\s+([-+]\\d+|\\d+)\\s+KB\\s*(.*?)\\s*$");
    private final Pattern GC_PATTERN_VERBOSE_TIME_SPENT_IN_GC = Pattern.compile("\\[(\\d+\\:?\\w*)\\]\\s+(Total time spent in GC)\\s+:\\s+(\\d+.?\\d?)\\s+ms\\s*(.*?)\\s*$");

	//set once a timestamp below the threshold has been seen; data points are only recorded after that
	
	boolean seenGoodTimestamp;
	
	/**
	 * Lines not starting with "[" are skipped without any further check.
	 */
	private void handleLine(String line, BufferedReader reader, OutputProperties properties) throws GCAndMemoryVisualizerException {
		
		if(line.startsWith(SQBRACKET) ) {
			handleGC(line);		
		}
		
		
	}
	
	/**
	 * All five matchers are built before any test, and the first whose pattern matches the whole
	 * line wins, with the summary pattern tried first; a bracketed line matching none goes to
	 * handleNVP, which ignores lines without the "N ms:" shape.
	 */
	private void handleGC(String line) {		
		Matcher initMatcher = GC_PATTERN_INIT.matcher(line);
		
		Matcher allocatorMatcher = GC_PATTERN_VERBOSE_MEMORY_ALLOCATOR.matcher(line);
		Matcher verboseMatcher = GC_PATTERN_VERBOSE.matcher(line);
		Matcher externalMemoryMatcher = GC_VERBOSE_EXTERNAL_MEMORY_REPORTED.matcher(line);
		Matcher timeSpentMatcher = GC_PATTERN_VERBOSE_TIME_SPENT_IN_GC.matcher(line);
		
		if(initMatcher.matches()) {
			traceGCHandler(initMatcher);
		}else if(allocatorMatcher.matches()){
            traceGCverboseHandler(allocatorMatcher,line);
        }else if(verboseMatcher.matches()){
            traceGCverboseHandler(verboseMatcher,line);
        }else if(externalMemoryMatcher.matches()){
            traceGCverboseHandler(externalMemoryMatcher,line);
        }else if(timeSpentMatcher.matches()){
            traceGCverboseHandler(timeSpentMatcher,line);
		}else{			
			handleNVP(line);
		}
	}
	
	/**
	 * Handles "[...] N ms: key=value key=value ..." lines: the time after the last "]" drives
	 * updateTimestamp, the pairs go into a map, and each key listed in dataLabels that is present
	 * becomes one data point. A line without "]" is ignored.
	 */
	private void handleNVP(String line) {
		String rest;
		int position = 1;
		if (line.contains(SQCLOSE_BRACKET)) {
		// Taking the last "]" skips every bracketed prefix before the time.
		position = line.lastIndexOf(SQCLOSE_BRACKET);
		//get the rest of the line
		rest = line.substring(position+1);
		//split off the timestamp from the name=value pairs
		Matcher m = GC_NVP_TIME.matcher(rest.trim());
		if(m.matches()) {
			// A time with too many digits for a long throws NumberFormatException here; nothing
			// below parse catches it, so it ends the whole parse with a null result.
			long time = Long.parseLong(m.group(1));
			// The timestamp is updated before any pair is checked, so a line later rejected at the
			// pair stage still moves the current time and may trigger the version entry.
			if (updateTimestamp( time )) {				
				// Splitting on a single space means two spaces in a row yield an empty part with
				// no "=", and any part without "=" abandons the whole line, so none of its data is
				// recorded.
				String[] parts = m.group(2).split(SPACE);
				HashMap<String, String> hmap = new HashMap<String, String>();
				try {
					for(String part : parts) {
						if(!part.contains(EQUALS)){
							return;
						}else {						
							// A part like "a=b=c" keeps "b"; a part like "a=" splits to one
							// element, so bits[1] throws and the catch below abandons the line.
							String[] bits = part.split(EQUALS);
							hmap.put(bits[0], bits[1]);
						}				
					}			
				}catch(ArrayIndexOutOfBoundsException a) {
					return;
				}
				// Keys outside dataLabels, such as promotion_ratio, are ignored. HashMap order is
				// unspecified, so the order of points under one timestamp is not fixed.
				for(String tag : dataLabels.keySet()) {
					addDataPoint(hmap, tag);
				}
			}
		}
	}
	
	}
	
	/**
	 * Dispatches on the type from dataTypes; every key in dataLabels also has a type there, so one
	 * branch runs for each key handleNVP passes in.
	 */
	private void addDataPoint(HashMap<String, String> hmap, String dataTag) {
		
		String type = dataTypes.get(dataTag);
		if (DOUBLE.equalsIgnoreCase(type)) {
			addDoubleDataPoint(hmap, dataTag);
		}
		else if (LONG.equalsIgnoreCase(type)) {
			addLongDataPoint(hmap, dataTag);
		}
	}
	
	private void addDoubleDataPoint(HashMap<String, String> hmap, String dataTag) {

		// A key missing from the line adds nothing, and a value that is not a number is skipped
		// silently.
		if (hmap.get(dataTag) != null) {

			try {
				double data = Double.parseDouble(hmap.get(dataTag));
				// A negative mutator interval is stored as 0, e.g. mutator=-0.4 records 0.0; other
				// negative values pass through unchanged.
				if (MUTATOR.equalsIgnoreCase(dataTag) && (data < 0)) {
					data = 0;
				}
				addDataPoint(dataLabels.get(dataTag), data);
			} catch (NumberFormatException e) {}
		}
	}
	
	private void addLongDataPoint(HashMap<String, String> hmap, String dataTag) {
		
		if (hmap.get(dataTag) != null) {

			try {
				// For example total_size_before=17556688 records 17556688 as read, with no unit
				// conversion.
				long data = Long.parseLong(hmap.get(dataTag));
				addDataPoint(dataLabels.get(dataTag), data);
			} catch (NumberFormatException e) {}
		}
	}
	
	/**
	 * Returns whether data from the current line may be recorded. The flag is set on the first
	 * time under the threshold and not cleared until the next parse, so later times of any size
	 * are accepted; before that every time is rejected and the current timestamp left unchanged.
	 */
	private boolean updateTimestamp(long time) {
		//timestamps are trusted once one below five years' worth of milliseconds is seen

		if (!seenGoodTimestamp) {
			// 157680000000 equals 5 × YEAR_MS, that is 5 × 31536000000. A time of 1200 passes; a
			// value such as 1600000000000 is refused until a smaller one appears.
			if (time < 157680000000L) {
				seenGoodTimestamp = true;							
				addVersion();
			}	
		}
		
		// Only set the time stamp if we have a good time stamp; otherwise parse
		// the line but don't add any data points.
		if (seenGoodTimestamp) {
			setCurrentTimestamp(time);
		}
		return seenGoodTimestamp;
	}

	/**
	 * Records one summary line: reason code, scope, four heap sizes converted from MB to bytes,
	 * pause time and post-processing time, all under the timestamp set by updateTimestamp. The
	 * numeric groups are parsed before the timestamp check, so they are read even when nothing is
	 * recorded.
	 */
	private void traceGCHandler(Matcher m){
						
		long time = Long.parseLong(m.group(2));	

		String type = m.group(3);
		
		double allSpacesUsedBeforeMB = Double.parseDouble(m.group(4));
		double totalUsedBeforeMB = Double.parseDouble(m.group(5));	
		
		double allSpacesUsedAfterMB = Double.parseDouble(m.group(6));
		double totalUsedAfterMB = Double.parseDouble(m.group(7));	
		
		String message = m.group(9);		
		if (updateTimestamp(time)) {
			double pauseTime;
			double postProcessTime;
			// For "1.1 / 0.0" the split gives "1.1 " and " 0.0"; Double.parseDouble trims the
			// spaces, giving pause 1.1 and post-processing 0.0. A single figure such as "2.5" sets
			// pause 2.5 and post-processing 0.0.
			if(m.group(8).contains(FSLASH)) {
				String[] nums = m.group(8).split(FSLASH);			
				pauseTime = Double.parseDouble(nums[0]);
				postProcessTime = Double.parseDouble(nums[1]);
			}else {
				pauseTime = Double.parseDouble(m.group(8));
				postProcessTime = 0.0;
			}
			// When the trailing text has a bracket, only the text after the first "[" up to the
			// next "]" is kept, e.g. "[allocation failure]." becomes "allocation failure"; with no
			// "]" the whole text after "[" is kept.
			if(message.contains(SQBRACKET)) {		
				String[] messages = message.split("\\[");			
				int index = messages[1].indexOf(']');
				if(index > -1) { 
					message = messages[1].substring(0, index);
				}else {
					message = messages[1];
				}		
			}
			// If a "(" remains, everything up to the first ")" and the one character after it is
			// dropped, e.g. "(mu = 0.9) allocation failure" becomes "allocation failure".
			if(message.contains(BRACKET)) {
				int index = message.indexOf(')');
				message = message.substring(index+2);
			}		
			// Groups are tried in order and the first whose joined text contains the message wins,
			// so overlapping phrases resolve to the earlier group; if none matches, no reason
			// point is added.
			if(IDLE_REASON_CODES.contains(message)) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.IDLE_INT);
			}else if(DEBUG_REASON_CODES.contains(message)) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.DEBUG_INT);
			}else if(LOGGER_REASON_CODES.contains(message)) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.LOGGER_INT);
			}else if(REQ_REASON_CODES.contains(message)) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.REQ_INT);
			}else if(ALLOC_F_REASON_CODES.contains(message)) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.ALLOC_F_INT);
			}else if(LAST_REASON_CODES.contains(message)) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.LAST_INT);
			}else if(LOW_REASON_CODES.contains(message)) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.LOW_INT);
			}else if(NATIVE_REASON_CODES.contains(message)) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.NATIVE_INT);
			}else if(HEAP_REASON_CODES.contains(message)) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.HEAP_INT);
			}else if(EXT_LIMIT_REASON_CODES.contains(message)) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.EXT_LIMIT_INT);
			}else if(message.contains(GC_INTERRUPT_CODES)) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.INTERR_INT);
			}
			
			// The pattern allows only Mark-sweep or Scavenge, so exactly one scope point is always
			// added.
			if(type.toLowerCase().contains("mark-sweep")) {
				addDataPoint("VGCLabels.gc.scopes", VGCGCScopes.MARK_SWEEP_INT);	
			}else if(type.toLowerCase().contains("scavenge")) {
				addDataPoint("VGCLabels.gc.scopes", VGCGCScopes.NODE_SCAVENGE_INT);
			}
			
			// Group 5, the figure in parentheses, is recorded as total used memory and group 4 as
			// live heap, each times 1048576; 3.4 MB becomes 3565158.4 bytes.
			addDataPoint("VGCLabels.memory.total.used.before.gc", totalUsedBeforeMB * BYTES_IN_MB);
			addDataPoint("VGCLabels.memory.total.used.after.gc", totalUsedAfterMB * BYTES_IN_MB);
			addDataPoint("VGCLabels.live.normal.heap.before.gc", allSpacesUsedBeforeMB * BYTES_IN_MB);
			addDataPoint("VGCLabels.live.normal.heap.after.gc", allSpacesUsedAfterMB * BYTES_IN_MB);
			addDataPoint("VGCLabels.pause.times.with.exclusive.access", pauseTime);
			addDataPoint("VGCLabels.post.processing.GC.time", postProcessTime);
		}			
	}
	
    /**
     * Records one verbose heap report line under the current timestamp, chosen by the line text
     * and the report kind in group 2. Every size is converted from KB to bytes, and each size
     * figure is used plus available, not the committed value.
     */
    private void traceGCverboseHandler(Matcher m, String line){    	
        String type = m.group(2);
        if(seenGoodTimestamp){
            // The allocator, total-time and external-memory cases are tested before the final
            // branch because that branch reads groups 3 to 5 as used, available and committed,
            // which only the space pattern provides in that order; on the other patterns those
            // groups are missing or hold other text.
            if(line.contains("Memory allocator")) {
                double used = Double.parseDouble(m.group(3));
                double available = Double.parseDouble(m.group(4));

                addDataPoint("VGCLabels.memory.allocator.used.after.gc", used * BYTES_IN_KB);
                addDataPoint("VGCLabels.memory.allocator.available.after.gc", available * BYTES_IN_KB);
                // For example used 1024 KB and available 3072 KB record 1048576 and 3145728 bytes,
                // and a size of 4096 KB, that is 4194304 bytes.
                addDataPoint("VGCLabels.memory.allocator.size.after.gc", (used + available) * BYTES_IN_KB);              
            } else if(line.contains("Total time spent in GC")) {
                // The total GC time is stored in milliseconds as read, with no unit conversion.
                double timeSpent = Double.parseDouble(m.group(3));
                addDataPoint("VGCLabels.total.time.in.gc", timeSpent);
            } else if(line.contains("External memory reported")) {
                // External memory reports carry no space sizes and are not recorded.
            } else {
            double used = Double.parseDouble(m.group(3));
            double available = Double.parseDouble(m.group(4));
            double committed = Double.parseDouble(m.group(5));
            // Each named space gets its own four labels, selected by the exact text of group 2.
            if(type.equals("New space")){
                addDataPoint("VGCLabels.new.space.used.after.gc", used * BYTES_IN_KB);
                addDataPoint("VGCLabels.new.space.available.after.gc", available * BYTES_IN_KB);
                addDataPoint("VGCLabels.new.space.size.after.gc", (used + available) * BYTES_IN_KB);
                addDataPoint("VGCLabels.new.space.committed.after.gc", committed * BYTES_IN_KB);
            }else{
                if(type.equals("Old pointers")){
                    addDataPoint("VGCLabels.old.pointers.used.after.gc", used * BYTES_IN_KB);
                    addDataPoint("VGCLabels.old.pointers.available.after.gc", available * BYTES_IN_KB);
                    addDataPoint("VGCLabels.old.pointers.size.after.gc", (used + available) * BYTES_IN_KB);
                    addDataPoint("VGCLabels.old.pointers.committed.after.gc", committed * BYTES_IN_KB);
                }else{
                    if(type.equals("Old data space")){
                        addDataPoint("VGCLabels.old.data.space.used.after.gc", used * BYTES_IN_KB);
                        addDataPoint("VGCLabels.old.data.space.available.after.gc", available * BYTES_IN_KB);
                        addDataPoint("VGCLabels.old.data.space.size.after.gc", (used + available) * BYTES_IN_KB);
                        addDataPoint("VGCLabels.old.data.space.committed.after.gc", committed * BYTES_IN_KB);
                    }else{
                        if(type.equals("Code space")){
                            addDataPoint("VGCLabels.code.space.used.after.gc", used * BYTES_IN_KB);
                            addDataPoint("VGCLabels.code.space.available.after.gc", available * BYTES_IN_KB);
                            addDataPoint("VGCLabels.code.space.size.after.gc", (used + available) * BYTES_IN_KB);
                            addDataPoint("VGCLabels.code.space.committed.after.gc", committed * BYTES_IN_KB);
                        }else{
                            if(type.equals("Map space")){
                                addDataPoint("VGCLabels.map.space.used.after.gc", used * BYTES_IN_KB);
                                addDataPoint("VGCLabels.map.space.available.after.gc", available * BYTES_IN_KB);
                                addDataPoint("VGCLabels.map.space.size.after.gc", (used + available) * BYTES_IN_KB);
                                addDataPoint("VGCLabels.map.space.committed.after.gc", committed * BYTES_IN_KB);
                            }else{
                                if(type.equals("Cell space")){
                                    addDataPoint("VGCLabels.cell.space.used.after.gc", used * BYTES_IN_KB);
                                    addDataPoint("VGCLabels.cell.space.available.after.gc", available * BYTES_IN_KB);
                                    addDataPoint("VGCLabels.cell.space.size.after.gc", (used + available) * BYTES_IN_KB);
                                    addDataPoint("VGCLabels.cell.space.committed.after.gc", committed * BYTES_IN_KB);
                                }else{
                                    if(type.equals("Old space")){
                                        addDataPoint("VGCLabels.old.space.used.after.gc", used * BYTES_IN_KB);
                                        addDataPoint("VGCLabels.old.space.available.after.gc", available * BYTES_IN_KB);
                                        addDataPoint("VGCLabels.old.space.size.after.gc", (used + available) * BYTES_IN_KB);
                                        addDataPoint("VGCLabels.old.space.committed.after.gc", committed * BYTES_IN_KB);
                                    }else{
                                    	if(type.equals("Large object space")){
                                            addDataPoint("VGCLabels.large.object.space.used.after.gc", used * BYTES_IN_KB);
                                            addDataPoint("VGCLabels.large.object.space.available.after.gc", available * BYTES_IN_KB);
                                            addDataPoint("VGCLabels.large.object.space.size.after.gc", (used + available) * BYTES_IN_KB);
                                            addDataPoint("VGCLabels.large.object.space.committed.after.gc", committed * BYTES_IN_KB);
                                        }else{
                                        	// Reached for every space name not tested above, which
                                        	// the pattern limits to "All spaces" and "PropertyCell
                                        	// space", so both are recorded under the all-spaces
                                        	// labels.
                                        	addDataPoint("VGCLabels.all.spaces.used.after.gc", used * BYTES_IN_KB);
                                            addDataPoint("VGCLabels.all.spaces.available.after.gc", available * BYTES_IN_KB);
                                            addDataPoint("VGCLabels.all.spaces.size.after.gc", (used + available) * BYTES_IN_KB);
                                            addDataPoint("VGCLabels.all.spaces.committed.after.gc", committed * BYTES_IN_KB);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            }
        }
	}
}
