/*
 * Converts an XML verbose GC log into the visualizer's data series by acting as the SAX callback
 * for FriendlyXMLParser. parse creates the source data and a VGCDataManager, then streams the file
 * through this object. startElement sends each element by tag name to a handler that plots values
 * at the data manager's current X, and endElement closes scopes and writes everything out when the
 * file element ends. Handlers share state across callbacks: the current X set from gc-start,
 * trigger-start and standalone exclusive-end timestamps, the current reason and comment, scope
 * flags, and values from one element that are plotted at a later one, such as mem-info free and
 * total or the response-info access time. Points for a collection therefore land at the X that the
 * latest gc-start set.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.j926;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerParsedDataCorruptedException;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCDataManager;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCReasons;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.WRTEvents;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.WRTQuantumTypes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.j9.FriendlyXMLParser;
import com.ibm.java.diagnostics.visualizer.parser.xml.VGCXMLParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The inherited helpers addDataPoint and addAttribute record values into the inherited
 * dataManager. The inherited fields currentComment, isGoodData, version and restartCount carry
 * state between these handlers and writeOutSourceData.
 */
public class InstanceJ926VGCParser extends VGCXMLParser{
	
	
	private static final Logger TRACE = LogFactory.getTrace(InstanceJ926VGCParser.class);
	
	private static final String EXCLUSIVE_START = "exclusive-start"; //$NON-NLS-1$
	private static final String EXCLUSIVE_END = "exclusive-end"; //$NON-NLS-1$
	private static final String AF_START = "af-start"; //$NON-NLS-1$
	private static final String AF_END = "af-end"; //$NON-NLS-1$
	private static final String GCOP = "gc-op"; //$NON-NLS-1$
	private static final String BYTES_REQUESTED = "totalBytesRequested"; //$NON-NLS-1$ 
	private static final String TIMEMS = "timems"; //$NON-NLS-1$
	private static final String CLASSUNLOAD = "classunload"; //$NON-NLS-1$
	private static final String REFERENCES = "references"; //$NON-NLS-1$
	private static final String CLEARED = "cleared"; //$NON-NLS-1$
	private static final String COMPACT_INFO = "compact-info"; //$NON-NLS-1$
	private static final String REASON = "reason"; //$NON-NLS-1$
	private static final String RESPONSE_INFO = "response-info"; //$NON-NLS-1$
	private static final String CONCURRENT_KICKOFF = "concurrent-kickoff"; //$NON-NLS-1$
	private static final String KICKOFF = "kickoff"; //$NON-NLS-1$
	private static final String TARGET_BYTES = "targetBytes"; //$NON-NLS-1$
	private static final String THRESHOLD_FREE_BYTES = "thresholdFreeBytes"; //$NON-NLS-1$ 
	private static final String CON_CARD_CLEANING = "concurrent-card-cleaning"; //$NON-NLS-1$
	private static final String CARD_CLEANING = "card-cleaning"; //$NON-NLS-1$
	private static final String CARDS_CLEANED = "cardsCleaned"; //$NON-NLS-1$
	private static final String BYTES_TRACED = "bytesTraced"; //$NON-NLS-1$
	private static final String DURATION = "duration"; //$NON-NLS-1$
	private static final String DURATIONMS = "durationms"; //$NON-NLS-1$
	private static final String USERTIMEMS = "usertimems"; //$NON-NLS-1$
	private static final String SYSTEMTIMEMS = "systemtimems"; //$NON-NLS-1$
	private static final String STALLTIMEMS = "stalltimems"; //$NON-NLS-1$
	private static final String MEMORY_COPIED = "memory-copied"; //$NON-NLS-1$
	private static final String TENURE = "tenure"; //$NON-NLS-1$
	private static final String MICRO_FRAGMENTED = "micro-fragmented"; //$NON-NLS-1$
	private static final String MACRO_FRAGMENTED = "macro-fragmented"; //$NON-NLS-1$
	private static final String OBJECTS = "objects"; //$NON-NLS-1$
	private static final String COPY_FAILED = "copy-failed"; //$NON-NLS-1$
	private static final String MEM_INFO = "mem-info"; //$NON-NLS-1$
	private static final String MEM = "mem"; //$NON-NLS-1$
	private static final String CONCURRENT_COLLECTION_START = "concurrent-collection-start"; //$NON-NLS-1$
	private static final String CONCURRENT_COLLECTION_END = "concurrent-collection-end"; //$NON-NLS-1$
	private static final String CONCURRENT_GLOBAL = "concurrent-global-final"; //$NON-NLS-1$
	private static final String FREE = "free"; //$NON-NLS-1$
	private static final String CLASSES_INFO = "classunload-info"; //$NON-NLS-1$
	private static final String CYCLE_START = "cycle-start"; //$NON-NLS-1$
	private static final String CYCLE_END = "cycle-end"; //$NON-NLS-1$
	private static final String GC_START = "gc-start"; //$NON-NLS-1$
	private static final String GC_END = "gc-end"; //$NON-NLS-1$
	private static final String ALLOCATION_STATS = "allocation-stats"; //$NON-NLS-1$
	private static final String CANDIDATES = "candidates"; //$NON-NLS-1$
	private static final String ENQUEUED = "enqueued"; //$NON-NLS-1$
	private static final String DYNAMIC_THRESHOLD = "dynamicThreshold"; //$NON-NLS-1$
	private static final String MAX_THRESHOLD = "maxThreshold"; //$NON-NLS-1$
	
	private static final String SCAVENGER_INFO = "scavenger-info"; //$NON-NLS-1$
	private static final String SYS_START = "sys-start"; //$NON-NLS-1$
	private static final String SYS_END = "sys-end"; //$NON-NLS-1$
	private static final String AF_SATISFIED = "allocation-satisfied"; //$NON-NLS-1$
	private static final String AF_UNSATISFIED = "allocation-unsatisfied"; //$NON-NLS-1$
	private static final String EDEN = "eden"; //$NON-NLS-1$
	
	private static final String REMEMBERED_SET = "remembered-set"; //$NON-NLS-1$
	private static final String ALLOCATION_TAXATION = "allocation-taxation"; //$NON-NLS-1$
	
	private static final String NUMA = "numa"; //$NON-NLS-1$
	private static final String COMMON = "common"; //$NON-NLS-1$
	private static final String LOCAL = "local"; //$NON-NLS-1$
	private static final String NON_LOCAL = "non-local"; //$NON-NLS-1$
	private static final String NON_LOCAL_PERCENT = "non-local-percent"; //$NON-NLS-1$
	private static final String ARRAYLET_PRIMITIVE = "arraylet-primitive"; //$NON-NLS-1$
	private static final String ARRAYLET_REFERENCE = "arraylet-reference"; //$NON-NLS-1$
	/**
	 * This is the type value that gc-start, gc-end, cycle-start and cycle-end are compared against
	 * to detect a global mark phase.
	 */
	private static final String GMP = "global mark phase"; //$NON-NLS-1$
	
	private static final String GLOBAL_GC = "global";
	private static final String LEAVES = "leaves"; //$NON-NLS-1$
	private static final String LARGEST = "largest";
	
	
	/**
	 * handleDuration divides by this, so a duration of 2500 becomes 2.5.
	 */
	private static final double MICRO_SEC_PER_MS = 1000.0;
	
	
	private static final String MARK_INVOKED = "Mark invoked"; //$NON-NLS-1$
	private static final String OPERATION_ABORTED = "operation aborted"; //$NON-NLS-1$
	private static final String COPY_FORWARD = "copy forward"; //$NON-NLS-1$
	private static final String COMMA = ", "; //$NON-NLS-1$
	private static final String OTHER = "other"; //$NON-NLS-1$
	private static final String ALLOCATED_BYTES_TOTAL = "totalBytes"; //$NON-NLS-1$
	private static final String ALLOCATED_BYTES = "allocated-bytes"; //$NON-NLS-1$
	private static final String ALLOCATED_BYTES_TLH = "tlh"; //$NON-NLS-1$
	private static final String ALLOCATED_BYTES_NON_TLH = "non-tlh"; //$NON-NLS-1$
	
	private static final String ARRAYLET_LEAF = "arrayletleaf";
	
	private static final String PERCOLATE = "percolate-collect";
	
	private static final String SUCCESS = "success";
	
	private static final String SYNCGC = "syncgc";
	private static final String HEARTBEAT = "heartbeat";
	private static final String EXCLUSIVE_INFO = "exclusiveaccess-info";
	private static final String MIN_TIME_MS = "minTimeMs";
	private static final String MAX_TIME_MS = "maxTimeMs";
	private static final String MEAN_TIME_MS = "meanTimeMs";
	private static final String FREE_MEM = "free-mem";
	private static final String IMMORTAL = "immortal";
	private static final String HEAP = "heap";
	private static final String MIN_BYTES = "minBytes";
	private static final String MAX_BYTES = "maxBytes";
	private static final String MEAN_BYTES = "meanBytes";
	private static final String QUANTA = "quanta";
	private static final String QUANTUM_COUNT = "quantumCount";
	private static final String SYNCGC_INFO = "syncgc-info";
	private static final String THREAD_PRIORITY = "thread-priority";
	private static final String MIN_PRIORITY = "minPriority";
	private static final String MAX_PRIORITY = "maxPriority";
	private static final String TRIGGER_START = "trigger-start";
	private static final String TRIGGER_END = "trigger-end";
	private static final String FREE_MEM_DELTA = "free-mem-delta";
	private static final String BYTES_BEFORE = "bytesBefore";
	private static final String BYTES_AFTER = "bytesAfter";
	private static final String QUANTUM_TYPE = "quantumType";
	private static final String HEAP_FIXUP = "heap-fixup";
	
	//private variables
	//Booleans
	private boolean inMemInfo = false;
	/**
	 * True between the start and end of concurrent-card-cleaning, so only duration elements nested
	 * inside it are plotted as card cleaning times.
	 */
	private boolean inCardCleaning = false;
	/**
	 * True while a gc-start element is open, so mem, numa, arraylet and remembered-set elements
	 * are read as before-collection data.
	 */
	private boolean inGCStart = false;
	/**
	 * True while a gc-end element is open, so handleMemory routes mem elements to the
	 * after-collection series.
	 */
	private boolean inGCEnd = false;
	private boolean inScavenge = false;
	/**
	 * Set when memory-copied of type tenure is seen. checkAmountTenured reads it to decide whether
	 * a scavenge needs zero tenured points, then clears it.
	 */
	private boolean createdAmountTenured = false;
	/**
	 * Latched true by the first nursery mem element and not cleared afterwards. From then on
	 * tenure memory goes to the tenured series instead of the flat heap series.
	 */
	private boolean isGencon = false;
	/**
	 * Set when a concurrent-kickoff element opens. handleMemory consults it only when neither
	 * gc-start nor gc-end is open.
	 */
	private boolean inConcurrentKickoff = false;
	
	//numbers
	private int currentReason = -1;
	/**
	 * Interval from the latest af-start, sys-start, concurrent start or allocation-taxation
	 * element. It is kept until one of them sets it again and is plotted at each gc-start.
	 */
	private double triggeredInterval;
	/**
	 * Interval from the latest cycle-start, plotted as the GC interval at each gc-start.
	 */
	private double miniInterval;
	/**
	 * Requested size from af-start. A value of -1 means there is nothing to plot, and
	 * handleGCStart resets it to -1 after plotting it once.
	 */
	private double bytesRequested = -1.0;
	private double allocatedBytes;
	private double allocatedBytesTlh;
	private double allocatedBytesNonTlh;
	/**
	 * Time from the latest response-info. It is plotted at the next gc-start, or at a standalone
	 * exclusive-end.
	 */
	private double accessTime;
	/**
	 * Free and total from the latest mem-info. endElement falls back to them when no tenure mem
	 * element stored flat heap figures for the collection.
	 */
	private double free;
	private double total;
	/**
	 * True once a flat heap value has been stored for the current gc-start or gc-end, so
	 * endElement skips the mem-info fallback. It is cleared when gc-start or gc-end begins.
	 */
	private boolean storedMemory = false;
	/**
	 * Count of global mark phase gc-starts since the last global mark phase cycle-start, plotted
	 * at cycle-end.
	 */
	private int increments = 0;
	/**
	 * Set by a matching warning, so the next gc-end also plots its pause under partial warnings
	 * and then clears it.
	 */
	private boolean hadWarning = false;
	/**
	 * Timestamp of the last global mark phase cycle-start. Zero means none, so cycle-end skips the
	 * cycle time.
	 */
	private double gmpStartTime = 0;
	/**
	 * Timestamp of the latest trigger-start. It stays -1 until the first trigger-start, and
	 * trigger-end only computes a duration when it is positive.
	 */
	private double triggerStart = -1;
	/**
	 * Duration from the latest syncgc gc-op. handleFreeMemDelta advances X by it, and it is -1
	 * before any syncgc gc-op.
	 */
	private double syncDuration = -1;
	
	//String
	private String success = null;
	
	
	/**
	 * Whether the current gc-start or gc-end is a global mark phase. Heap fallback points and
	 * after-collection mem data are suppressed in that case.
	 */
	private boolean inGMP = false;
	private Source source;
	/**
	 * Set by gc-start and cleared by the next exclusive-end. It decides whether that exclusive-end
	 * belongs to a collection or stands alone.
	 */
	private boolean hadGCStart = false;
	/**
	 * Static, so the value is shared by every instance. parse resets it, and after the first
	 * allocation-satisfied or allocation-unsatisfied it stays true, which stops af-end from
	 * plotting success itself.
	 */
	private static boolean afSuccessFlag = false;
	
	/**
	 * Timestamp string of the latest gc-start. While it is null, kickoff elements position
	 * themselves from tempTimestamp instead.
	 */
	private String lastTimestamp;
	
	/**
	 * End of the last collection, computed as X plus pause or taken from a standalone
	 * exclusive-end timestamp. A value of -1 means none has been seen, so no proportion is
	 * plotted.
	 */
	private double lastGCEnded = -1;
	/**
	 * Timestamp captured from concurrent-kickoff, but only while no gc-start has been seen.
	 */
	private String tempTimestamp;



	public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
		// The flag is static, so it must be cleared here or a previous parse would suppress af-end
		// success points.
		afSuccessFlag = false;
		this.source = source;
		this.sourceName = source.getName();
		this.properties = properties;
		// Preferences and source data must be set before the data manager is built, because it
		// takes the same source, sourceData and properties.
		initialisePreferences();
		TRACE.fine(new StringBuilder("Parsing ").append(sourceName).toString()); //$NON-NLS-1$
		String variantIdentifier = source.getVariantIdentifier();
		this.sourceData = SOURCE_DATA_FACTORY.createSourceData(variantIdentifier);
		
		// The manager must exist before parsing starts, because every handler plots through it.
		this.dataManager = new VGCDataManager(source, sourceData, properties);
		
		initialiseAttributeData();
		try {
			FriendlyXMLParser parser = new FriendlyXMLParser();
			// Passes this object as the SAX handler, so startElement and endElement receive every
			// element in document order.
			parser.parse(source, this);
		} catch (SAXParseException e) {
			// For malformed XML, the content is checked with J926VGCParser. The error is reported
			// as corrupted data only when that parser accepts the source; otherwise the exception
			// is dropped and the sourceData built so far is returned.
			J926VGCParser parser = new J926VGCParser();
			if (parser.isParseableSource(source)){
				throw new GCAndMemoryVisualizerParsedDataCorruptedException(Messages.getString("GCAndMemoryVisualizerXMLParser.badly.formed.xml", new Object[] { e.getMessage()}), e.getLineNumber(), e.getColumnNumber(), source.getName()); //$NON-NLS-1$
			}
		} catch (SAXException se){
			throw new GCAndMemoryVisualizerException(se);
		} catch (ParserConfigurationException pe){
			throw new GCAndMemoryVisualizerException(pe);
		} catch (IOException ioe){
			throw new GCAndMemoryVisualizerException(ioe);
		} catch (Exception e){
			throw new GCAndMemoryVisualizerException(e);
		}
		// The data is filled in by writeOutSourceData when the file element ends, so a file
		// without that element returns source data that complete was never called on.
		return sourceData;
	}

	
		
	/**
	 * Dispatches on the qualified name only; uri and localName are ignored. A null name or an
	 * unlisted tag does nothing.
	 */
	public void startElement(String uri, String localName, String name,
			Attributes atts) {
		if (name != null) {
			if ("file".equals(name)) {
				// The file element starts each source, so the general source data is initialised
				// before any other element is handled.
				initialiseGeneralSourceData(source, properties);
			}else if ("verbosegc".equals(name)) {
				handleVerboseStart(name, atts);
			}else if (EXCLUSIVE_START.equals(name)) {
				handleExclusiveStart(name, atts);
			}else if (EXCLUSIVE_END.equals(name)) {
				handleExclusiveEnd(name, atts);
			}else if (AF_START.equals(name)) {
				handleAFStart(name, atts);
			}else if (GCOP.equals(name)) {
				handleGCOP(name, atts);
			}else if (REFERENCES.equals(name)) {
				handleReferences(name, atts);
			}else if (COMPACT_INFO.equals(name)) {
				handleCompactInfo(name, atts);
			}else if (RESPONSE_INFO.equals(name)) {
				handleResponseInfo(name, atts);
			}else if (HEAP_FIXUP.equals(name)) {
				handleHeapFixup(name, atts);
			}else if (CONCURRENT_KICKOFF.equals(name)) {
				inConcurrentKickoff = true;
				// The kickoff timestamp is needed only until a gc-start provides a position for X.
				if (lastTimestamp == null){
					tempTimestamp = atts.getValue("timestamp");
				}
			}else if (KICKOFF.equals(name)) {
				handleKickoff(name, atts);
			}else if (CON_CARD_CLEANING.equals(name)) {
				inCardCleaning = true;
			}else if (CARD_CLEANING.equals(name)) {
				handleCardCleaning(name, atts);
			}else if (DURATION.equals(name)) {
				handleDuration(name, atts);
			}else if (MEMORY_COPIED.equals(name)) {
				handleMemoryCopied(name, atts);
			}else if (COPY_FAILED.equals(name)) {
				handleCopyFailed(name, atts);
			}else if (MEM_INFO.equals(name)) {
				handleMemInfo(name, atts);
				// The flag is set after the handler and cleared in endElement, so a finalization
				// element nested in mem-info is not taken as a finalization record.
				inMemInfo = true;
			}else if (MEM.equals(name)) {
				handleMemory(name, atts);
			}else if (CONCURRENT_COLLECTION_START.equals(name)
					|| CONCURRENT_GLOBAL.equals(name)) {
				handleConcurrentStart(name, atts);
			}else if (CYCLE_START.equals(name)) {
				handleCycleStart(name, atts);
			}else if (CLASSES_INFO.equals(name)) {
				handleClassUnload(name, atts);
			//If in mem info don't tag as this as causing finalization
			}else if ("finalization".equals(name)
					&& !inMemInfo) {
				handleFinalization(name, atts);
			}else if (SCAVENGER_INFO.equals(name)) {
				handleScavengerInfo(name, atts);
			}else if (GC_START.equals(name)) {
				inGCStart = true;
				handleGCStart(name, atts);
			}else if (GC_END.equals(name)) {
				inGCEnd = true; 
				// This is cleared before handleGCEnd runs, so tenure mem elements inside this
				// gc-end decide afresh whether endElement needs the mem-info fallback.
				storedMemory = false;
				handleGCEnd(name, atts);
			}else if (ALLOCATION_STATS.equals(name)) {
				handleAllocationStats(name, atts);
			}else if (SYS_START.equals(name)) {
				handleSysStart(name, atts);
			}else if (AF_SATISFIED.equals(name)) {
				// Marks that explicit allocation outcomes are present, so handleAFEnd stops
				// plotting from its success attribute.
				afSuccessFlag = true;
				handleAFSatisfied(name, atts);
			}else if (AF_UNSATISFIED.equals(name)) {
				afSuccessFlag = true;
				handleAFUnSatisfied(name, atts);
			}else if (AF_END.equals(name)) {
				handleAFEnd(name, atts);
			}else if (CONCURRENT_COLLECTION_END.equals(name)
					|| SYS_END.equals(name)) {
				// Ends the concurrent or system-triggered reason, so later collections are
				// labelled with reason -1 until a new trigger element appears.
				currentReason = -1;
			}else if (REMEMBERED_SET.equals(name)) {
				handleRememberedSet(name, atts);
			}else if (ALLOCATION_TAXATION.equals(name)) {
				handleAllocationTaxation(name, atts);
			}else if ("attribute".equals(name)){
				// Once a system element has opened, later attribute elements are treated as system
				// attributes; before that they go to the GC attributes.
				if (inSystemAttributes) {
					handleSystemAttribute(name, atts);
				}else{
					handleGCAttribute(name, atts);
				}
			}else if ("system".equals(name)) {
				inSystemAttributes = true;
			}else if (NUMA.equals(name)) {
				handleNuma(name, atts);
			}else if (ARRAYLET_PRIMITIVE.equals(name)) {
				handlePrimitiveArraylets(name, atts);
			}else if (ARRAYLET_REFERENCE.equals(name)) {
				handleReferenceArraylets(name, atts);
			}else if (CYCLE_END.equals(name)) {
				handleCycleEnd(name, atts);
			}else if ("warning".equals(name)) {
				handleWarning(name, atts);
			}else if (ALLOCATED_BYTES.equals(name)) {
				handleAllocatedBytes(name, atts);
				
			}else if (PERCOLATE.equals(name)) {
				handlePercolate(name, atts);
			}else if (EXCLUSIVE_INFO.equals(name)) {
				handleExclusiveInfo(name, atts);
			}else if (FREE_MEM.equals(name)) {
				handleFreeMemory(name, atts);
			}else if (QUANTA.equals(name)) {
				handleQuanta(name, atts);
			}else if (SYNCGC_INFO.equals(name)) {
				handleSyncInfo(name, atts);
			}else if (THREAD_PRIORITY.equals(name)) {
				handleThreadPriority(name, atts);
			}else if (TRIGGER_START.equals(name)) {
				handleTriggerStart(name, atts);
			}else if (TRIGGER_END.equals(name)) {
				handleTriggerEnd(name, atts);
			}else if (FREE_MEM_DELTA.equals(name)) {
				handleFreeMemDelta(name, atts);
			}
		}
	}
	
	/**
	 * <free-mem-delta type="[heap|immortal]" bytesBefore="" bytesAfter="" /> 
	 * @param name
	 * @param atts
	 */
	private void handleFreeMemDelta(String name, Attributes atts) {
		// Only heap deltas are recorded. bytesBefore is plotted at the current X, X is advanced by
		// syncDuration, and bytesAfter is plotted there, so both belong to the same label at two
		// positions. For example, X 5000 and a syncgc timems of 3 put the points at 5000 and 5003.
		String type = atts.getValue("type");
		if (HEAP.equals(type)){
			addAttribute("WRTLabels.free.heap.cycles", BYTES_BEFORE, atts);
			double current = dataManager.getCurrentX();
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine(new StringBuilder("handleFreeMemDelta setX ").append(new Date((long) (current+syncDuration))).toString());
			}
			// X stays advanced after this call, so any following points also land at the shifted
			// position until something sets X again.
			dataManager.setX(current + syncDuration);
			addAttribute("WRTLabels.free.heap.cycles", BYTES_AFTER, atts);
		}
				
    }
	/**
	 * <trigger-end code="[gcrc]" timestamp="[]" /> 
	 * @param name
	 * @param atts
	 */
	private void handleTriggerEnd(String name, Attributes atts) {
		// Duration is end minus the latest trigger-start, for example 5012 minus 5000 gives 12. It
		// is skipped while triggerStart is still -1.
		double timeStamp = convertStringToNumber(atts.getValue("timestamp"));
		if (triggerStart > 0){
			double duration = timeStamp - triggerStart;
			addDataPoint("WRTLabels.trigger.durations", duration, currentComment );
		}
		// The element name itself is mapped to an event code, so trigger-end appears as its own
		// activity point.
		addDataPoint("WRTLabels.gc.activity", WRTEvents.nameToInt(name), currentComment);
	}
	
	/**
	 * <trigger-start code="[gcrc]" timestamp="[]" />
	 * @param name
	 * @param atts
	 */
	private void handleTriggerStart(String name, Attributes atts) {
		double timeStamp = convertStringToNumber(atts.getValue("timestamp"));
		if (TRACE.isLoggable(Level.FINE)) {
			TRACE.fine(new StringBuilder("handleTriggerStart setX ").append(new Date((long) timeStamp)).toString());
		}
		// Moves X to the trigger time before the activity point is plotted, and remembers the time
		// for the matching trigger-end.
		dataManager.setX(timeStamp);
		triggerStart = timeStamp;
		addDataPoint("WRTLabels.gc.activity", WRTEvents.nameToInt(name), currentComment);
    }
	
	/**
	 * <thread-priority minPriority="" maxPriority="" />
	 * @param name
	 * @param atts
	 */
	private void handleThreadPriority(String name, Attributes atts) {
		addAttribute("WRTLabels.min.gc.thread.priority", MIN_PRIORITY, atts); 
		addAttribute("WRTLabels.max.gc.thread.priority", MAX_PRIORITY, atts);
    }
	
	/** 
	 * <syncgc-info reason="[exclusive-vm-acc|system-gc|stop-allocs-excessive-gc|mem-alloc-failure|vm-shutdown|trigger-collect-start-counter|kickoff-failure]" /> 
	 */
	private void handleSyncInfo(String name, Attributes atts) {
		// The reason attribute, not the element name, is mapped through WRTEvents to the activity
		// code.
		String reason = atts.getValue(REASON);
		addDataPoint("WRTLabels.gc.activity", WRTEvents.nameToInt(reason), currentComment);
	}
	
	
	/** 
	 * <quanta quantumType="[heartbeat|syncgc|gcquantum|gcstalledthread|schedexcl]" maxTimeMs="" meanTimeMs="" minTimeMs="" quantumCount="" /> 
	 */
	private void handleQuanta(String name, Attributes atts) {
		addAttribute("WRTLabels.min.gc.quantum.time", MIN_TIME_MS, atts); 
		addAttribute("WRTLabels.max.gc.quantum.time", MAX_TIME_MS, atts);
		addAttribute("WRTLabels.mean.gc.quantum.time", MEAN_TIME_MS, atts);
		addAttribute("WRTLabels.quanta.per.heartbeat", QUANTUM_COUNT, atts);
		// The quantum type string is turned into a numeric series value by WRTQuantumTypes.
		String type = atts.getValue(QUANTUM_TYPE);
		addDataPoint("WRTLabels.quantum.type", WRTQuantumTypes.nameToInt(type), currentComment);
	}
	
	/**
	 * <free-mem type="[heap|immortal]" maxBytes="0" meanBytes="0" minBytes="0" />
	 * @param name
	 * @param atts
	 */
	private void handleFreeMemory(String name, Attributes atts) {
		// Types other than heap and immortal are ignored.
		String type = atts.getValue("type");
		if (HEAP.equals(type)){
			addAttribute("WRTLabels.free.heap.min", MIN_BYTES, atts); 
			addAttribute("WRTLabels.free.heap.max", MAX_BYTES, atts);
			addAttribute("WRTLabels.free.heap.mean", MEAN_BYTES, atts);
		}else if (IMMORTAL.equals(type)) {
			addAttribute("WRTLabels.free.immortal.min", MIN_BYTES, atts); 
			addAttribute("WRTLabels.free.immortal.max", MAX_BYTES, atts);
			addAttribute("WRTLabels.free.immortal.mean", MEAN_BYTES, atts);
		}
    }
	
	/**
	 * <exclusiveaccess-info maxTimeMs="0" meanTimeMs="0" minTimeMs="0" />
	 * @param name
	 * @param atts
	 */
	private void handleExclusiveInfo(String name, Attributes atts) {
		addAttribute("WRTLabels.min.exclusive.access", MIN_TIME_MS, atts); 
		addAttribute("WRTLabels.max.exclusive.access", MAX_TIME_MS, atts);
		addAttribute("WRTLabels.mean.exclusive.access", MEAN_TIME_MS, atts);
    }
	
	/**
	 * <percolate-collect />
	 * @param name
	 * @param atts
	 */
	private void handlePercolate(String name, Attributes atts) {
		// Each percolate-collect adds a point of 1.0 at the current X.
		addDataPoint("VGCLabels.gc.percolated", 1.0, currentComment);
	}
	
	/**
	 * <allocated-bytes arrayletleaf="0" non-tlh="0" tlh="0" />
	 * @param name
	 * @param atts
	 */
	private void handleAllocatedBytes(String name, Attributes atts) {
		addAttribute("VGCLabels.arraylet.leaf", ARRAYLET_LEAF, atts); 
		addAttribute("VGCLabels.amount.allocated.tlh", "bytes", atts); 
		addAttribute("VGCLabels.amount.allocated.non.tlh", "bytes", atts); 
		
		// The tlh and non-tlh byte counts are kept in fields and plotted with empty comments. A
		// missing attribute converts to -1.
		allocatedBytesTlh = convertStringToNumber(atts.getValue(ALLOCATED_BYTES_TLH));
		addDataPoint("VGCLabels.amount.allocated.tlh", allocatedBytesTlh, ""); //$NON-NLS-1$
		allocatedBytesNonTlh = convertStringToNumber(atts.getValue(ALLOCATED_BYTES_NON_TLH));
		addDataPoint("VGCLabels.amount.allocated.non.tlh", allocatedBytesNonTlh, ""); //$NON-NLS-1$
    }
	
	/**
	 * <warning details="Mark invoked ..." message="..."/>
	 * @param name
	 * @param atts
	 */
	private void handleWarning(String name, Attributes atts) {
		// Details that start with "Mark invoked" or "operation aborted" are appended to the last
		// comment of the mark or copy-forward series and flag the next gc-end as having a warning.
		String details = atts.getValue("details");
		if (details != null){
			if (details.startsWith(MARK_INVOKED)){
				hadWarning = true;
				dataManager.updateLastComment("VGCLabels.mark.times", COMMA + details );
			}else if (details.startsWith(OPERATION_ABORTED) ){
				hadWarning = true;
				dataManager.updateLastComment("VGCLabels.copy.forward.time", COMMA + details);
			}
		}
		// Every warning counts, whatever its details, and successive warnings at one X accumulate.
		dataManager.addPointOrAccumulate("VGCLabels.warning.count", 1.0, "");
	}
	
	/**
	 * <arraylet-reference number="0" largest="0" objects="0" />
	 */
	private void handleReferenceArraylets(String name, Attributes atts){
		// Arraylet data is taken only inside gc-start; outside it the element is ignored.
		if (inGCStart){
			addAttribute("VGCLabels.reference.arraylet.largest.object", LARGEST, atts); 
			addAttribute("VGCLabels.reference.arraylet.leaves", LEAVES, atts); 
			addAttribute("VGCLabels.reference.arraylet.objects", OBJECTS, atts); 
		}
	}
	
	/**
	 * <arraylet-primitive number="0" largest="0" objects="0" />
	 */
	private void handlePrimitiveArraylets(String name, Attributes atts){
		if (inGCStart){
			addAttribute("VGCLabels.primitive.arraylet.largest.object", LARGEST, atts); 
			addAttribute("VGCLabels.primitive.arraylet.leaves", LEAVES, atts); 
			addAttribute("VGCLabels.primitive.arraylet.objects", OBJECTS, atts); 
		}
	}
	
	/**
	 * <numa common="0" local="0" non-local="0" non-local-percent="0" total="0" />
	 */
	private void handleNuma(String name, Attributes atts){		
		// Outside gc-start the values go to the end series, and the non-local percentage is
		// recorded only at the start.
		if (inGCStart){
			addAttribute("VGCLabels.common.numa.start", COMMON, atts); 
			addAttribute("VGCLabels.local.numa.start", LOCAL, atts); 
			addAttribute("VGCLabels.non.local.numa.start", NON_LOCAL, atts); 
			addAttribute("VGCLabels.non.local.percent.numa", NON_LOCAL_PERCENT, atts); 
		}else{ //gc-end
			addAttribute("VGCLabels.common.numa.end", COMMON, atts); 
			addAttribute("VGCLabels.local.numa.end", LOCAL, atts); 
			addAttribute("VGCLabels.non.local.numa.end", NON_LOCAL, atts); 
		}
	}
		
       
	/**
	 * <remembered-set free="0" total="0" />
	 */
	private void handleRememberedSet(String name, Attributes atts){		
		// Remembered-set data is taken only inside gc-start.
		if (inGCStart){
			addAttribute("VGCLabels.total.remembered.set", "total", atts); 
			addAttribute("VGCLabels.free.remembered.set", "free", atts); 
		}
	}
	
	/**
	 * <allocation-taxation intervalms="0" />
	 */
	private void handleAllocationTaxation(String name, Attributes atts){		
		// Marks the next collection as allocation-taxation triggered and keeps its interval for
		// storeTriggerIntervals.
		currentReason = VGCGCReasons.BAL_INT;
		triggeredInterval = convertStringToNumber(atts.getValue("intervalms"));
	}
	
	/**
	 * <allocation-unsatisfied requiredContext="1" statusCode="2" threadCategory="1" />
	 */
	private void handleAFUnSatisfied(String name, Attributes atts){
		// Plots 0.0 on the same series on which handleAFSatisfied plots 1.0.
		addDataPoint("VGCLabels.af.success", 0.0, currentComment);  
	}
	
	/**
	 * <allocation-satisfied>
	 */
	private void handleAFSatisfied(String name, Attributes atts){
		// Also called by handleAFEnd when its success attribute is "true".
		addDataPoint("VGCLabels.af.success", 1.0, currentComment);  
	}
	
	/**
	 * <gc-end type="" durationms="" usertimems="" systemtimems="" />
	 */
	private void handleGCEnd(String name, Attributes atts) {
		// inGMP is refreshed from the gc-end type, so endElement judges the heap fallback by this
		// element rather than by the matching gc-start.
		inGMP = GMP.equals(atts.getValue("type"));
		double pauseTime = convertStringToNumber(atts.getValue(DURATIONMS));
		addDataPoint("VGCLabels.pause.times.without.exclusive.access", pauseTime, currentComment);
		if (hadWarning){
			addDataPoint("VGCLabels.partial.warnings", pauseTime, currentComment);
			hadWarning = false;
		}
		double userTime = convertStringToNumber(atts.getValue(USERTIMEMS));
		addDataPoint("VGCLabels.user.time", userTime, ""); //$NON-NLS-1$
		double systemTime = convertStringToNumber(atts.getValue(SYSTEMTIMEMS));
		addDataPoint("VGCLabels.system.time", systemTime, ""); //$NON-NLS-1$
		if (atts.getValue(STALLTIMEMS) != null){
			double stallTime = convertStringToNumber(atts.getValue(STALLTIMEMS));
			addDataPoint("VGCLabels.stall.time", stallTime, ""); //$NON-NLS-1$
		}
		
		// The type attribute must be present here, because equals is called on it directly.
		if (atts.getValue("type").equals("scavenge")){
			addAttribute("VGCLabels.active.threads", "activeThreads", atts);
			// Parallelism is CPU time over pause time, for example user 30 plus system 10 over a
			// pause of 20 gives 2.0.
			double parallelGC = (userTime + systemTime) / pauseTime;
			addDataPoint("VGCLabels.parallel.gc", parallelGC, ""); //$NON-NLS-1$
		}else if (atts.getValue("type").equals(TENURE)){
			double microFragmented = convertStringToNumber(atts.getValue(MICRO_FRAGMENTED));
			addDataPoint("VGCLabels.micro.fragmented.tenured.heap", microFragmented, "");
			double macroFragmented = convertStringToNumber(atts.getValue(MACRO_FRAGMENTED));
			addDataPoint("VGCLabels.macro.fragmented.tenured.heap", macroFragmented, "");
		}
		// proportion of time spent in GC
		double currentX = dataManager.getCurrentX();
		if (lastGCEnded != -1.0) {
			double gcPercent = getLastGCPercent(lastGCEnded, pauseTime, currentX);
			addDataPoint("VGCLabels.proportion.gc", gcPercent, "");
		}
		// Records this collection's end, for example X 2000 plus a pause of 20 gives 2020.
		lastGCEnded = currentX + pauseTime;
	}
	
	/**
	 * The window passed runs from startTime to currentX plus pauseTime, and the result is capped
	 * at 100.
	 */
	private double getLastGCPercent(double startTime, double pauseTime, double currentX) {
		double gcPercent = VGCDataManager
				.calculateProportionOfTimeInGC(startTime,
						currentX + pauseTime,
						pauseTime);
		// A computed 120 is returned as 100, so the series never exceeds a full share.
		if (gcPercent > 100.0) {
			gcPercent = 100.0;
		}
		return gcPercent;
	}
	
	/**
	 * <mem-info free=" " total=" ">
	 */
	private void handleMemInfo(String name, Attributes atts) {
		// Missing attributes convert to -1, which endElement may then plot as fallback heap
		// values.
		free = convertStringToNumber(atts.getValue(FREE));
		total = convertStringToNumber(atts.getValue("total"));
	}
	
	/**
	 * <cycle-start id=" " type="global mark phase" />
	 */
	private void handleCycleStart(String name, Attributes atts) {
		// The interval is stored for every cycle type. Only a global mark phase resets the
		// increment count and records its start time.
		miniInterval = convertStringToNumber(atts.getValue("intervalms"));
		String type = atts.getValue("type");
		if (GMP.equals(type)) {
			increments = 0;
			gmpStartTime = convertStringToNumber(atts
					.getValue("timestamp"));
		}
	}

	/**
	 * <cycle-end id=" " type="global mark phase">
	 */
	private void handleCycleEnd(String name, Attributes atts) {
		String type = atts.getValue("type");
		if (GMP.equals(type)) {
			// Plots how many global mark phase gc-starts occurred since the matching cycle-start.
			addDataPoint("VGCLabels.gmp.collections", increments,
					currentComment); // increments between global mark phases			
			// The cycle time is end minus start, for example 10450 minus 10000 gives 450. It is
			// skipped when no start time was recorded.
			if (gmpStartTime != 0) {
				double gmpEndTime = convertStringToNumber(atts.getValue("timestamp"));
				// cycle duration of the GMP
				addDataPoint("VGCLabels.gmp.cycle.time",gmpEndTime -gmpStartTime, currentComment);
			}
		}else if (GLOBAL_GC.equals(type) && currentReason == VGCGCReasons.CON_INT) {
			currentReason =  -1;
		}
	}

	/**
	 * Triggering reason for concurrentStart.
	 * <concurrent-collection-start intervalms="" />
	 */
	private void handleConcurrentStart(String name, Attributes atts) {
		// Handles both concurrent-collection-start and concurrent-global-final, making the next
		// collection's reason concurrent.
		currentReason = VGCGCReasons.CON_INT;
		triggeredInterval = convertStringToNumber(atts.getValue("intervalms"));
	}
		
	/**
	 * Counts JVM restarts and records the version.
	 */
	private void handleVerboseStart(String name, Attributes atts) {	
		// Any current X above -1 is taken to mean earlier data was already recorded, so a further
		// verbosegc element counts as a JVM restart.
		if (dataManager.getCurrentX() > -1){
			restartCount ++;
			addDataPoint("VGCLabels.jvm.restarts", 1.0, "");
		}	
		// The version is overwritten by each verbosegc element, so the last one wins.
		version = new StringBuilder("IBM J9 ").append(atts.getValue("version")).toString(); //$NON-NLS-1$
	}

	/**
	 * Example
	 *     <scavenger-info tenuremask="..." tiltRatioCeiling="..." tiltratio="..." tenurefragmentation="..." threshold="0" tenureage="4" />
	 */
	private void handleScavengerInfo(String name, Attributes atts) {
		addAttribute("VGCLabels.tenure.age", "tenureage", atts); 
		addAttribute("VGCLabels.tilt.ratio", "tiltratio", atts); 
	}
	
	/**
	 * A separate line for data about objects queued for finalization after each GC, if the data is available.
	 */
	private void handleFinalization(String name, Attributes atts) {
		// Only the enqueued attribute is recorded.
		addAttribute("VGCLabels.objects.queued.for.finalization", ENQUEUED, atts);  
	}

	/**
	 * A separate line for class unloading data after each cleaning cycle, if the data is available
	 */
	private void handleClassUnload(String name, Attributes atts) {
		addAttribute("VGCLabels.class.loaders.unloaded", "classloadersunloaded", atts);
		addAttribute("VGCLabels.classes.unloaded", "classesunloaded", atts);
	}
	
	/**
	 * Begins a collection: it marks the data as usable, moves X to the gc-start timestamp and
	 * plots the reason, scope, intervals and access time there.
	 */
	private void handleGCStart(String name, Attributes atts) {
		this.isGoodData = true;
		storedMemory = false;
		hadGCStart = true;
		// Keeping the raw string lets handleKickoff tell whether any gc-start has been seen yet.
		lastTimestamp = atts.getValue("timestamp");
		double timeStamp = convertStringToNumber(lastTimestamp);
		if (TRACE.isLoggable(Level.FINE)) {
			TRACE.fine(new StringBuilder("handleGCStart setX ").append(new Date((long) timeStamp)).toString());
		}
		// Every later point for this collection lands at this X until another element sets it.
		dataManager.setX(timeStamp);
		String type = atts.getValue("type");
		inGMP = GMP.equals(type);
		// Counts global mark phase increments for the cycle-end point.
		if (inGMP) {
			increments++;
		}
		int scope = VGCGCScopes.nameToInt(type);
		// The comment combines the reason name with the scope display name and is reused by most
		// points until the next gc-start.
		currentComment = REASON_COMMENT.format(new Object[] { VGCGCReasons.intToName(currentReason) });
		currentComment += SCOPE_COMMENT.format(new Object[] { VGCGCScopes.intToDisplayName(scope) });


		addDataPoint("VGCLabels.gc.reasons", currentReason, currentComment);
		addDataPoint("VGCLabels.gc.scopes", scope, currentComment);
		addDataPoint("VGCLabels.gc.intervals", miniInterval, currentComment);
		addDataPoint("VGCLabels.trigger.intervals", triggeredInterval, currentComment);
		storeTriggerIntervals();
		addDataPoint("VGCLabels.exclusive.access.times", accessTime, currentComment);
		// The requested size is plotted once per af-start and then reset, so a collection without
		// a preceding af-start plots none.
		if (bytesRequested != -1) {
			dataManager.addPoint("VGCLabels.request.sizes.which.triggered.failures", bytesRequested, currentComment);
			bytesRequested = -1;
		}
	}
	
	/**
	 * After gc-start
	 */
	private void storeTriggerIntervals(){
		// The interval is plotted a second time under a series for the reason. Reason -1 or an
		// unlisted reason adds nothing.
		if (currentReason == VGCGCReasons.AF_INT) {
			addDataPoint("VGCLabels.af.intervals", triggeredInterval, currentComment);
		}else if (currentReason == VGCGCReasons.SYS_INT) {
			addDataPoint("VGCLabels.sys.intervals", triggeredInterval, currentComment);
		}else if (currentReason == VGCGCReasons.CON_INT) {
			addDataPoint("VGCLabels.con.intervals", triggeredInterval, currentComment);
		}else if (currentReason == VGCGCReasons.BAL_INT) {
			addDataPoint("VGCLabels.at.intervals", triggeredInterval, currentComment);
			
		}
	}

	
	@Override
	public void endElement(String uri, String localName, String name) {
		// The end of the file element triggers the final write of all collected data.
		if ("file".equals(name)) {
			writeOutSourceData();
		}else if (CON_CARD_CLEANING.equals(name)) {
			inCardCleaning = false;
		}else if (MEM_INFO.equals(name)) {
			inMemInfo = false;
		}else if (GCOP.equals(name)) {
			// When a gc-op ends, a scavenge that reported no tenured copy gets zero points, and
			// the scavenge flags are reset.
			checkAmountTenured();
		}else if (GC_START.equals(name)){
			inGCStart = false;
			// When no tenure mem element stored flat heap values and this is not a global mark
			// phase, the latest mem-info free and total are used as the before-collection flat
			// heap.
			if (!storedMemory && !inGMP) {
				addDataPoint("VGCLabels.free.flat.heap.before.gc", free, currentComment);
				addDataPoint("VGCLabels.total.flat.heap.before.gc", total, currentComment);
			}

		}else if (GC_END.equals(name)){
			inGCEnd = false;
			// The same fallback applies after collection, using the mem-info values in force when
			// gc-end closes.
			if (!storedMemory && !inGMP) {
				addDataPoint("VGCLabels.free.flat.heap", free, currentComment);
				addDataPoint("VGCLabels.flat.heap.size", total, currentComment);
			}
		}
	}

	private void checkAmountTenured() {
		// Plotting zeros keeps the tenured series with a point for each scavenge that copied
		// nothing to tenure.
		if (inScavenge && !createdAmountTenured) {
			addDataPoint("VGCLabels.amount.tenured", 0.0, currentComment);
			addDataPoint("VGCLabels.objects.tenured", 0.0, currentComment);
		}
		createdAmountTenured = false;
		inScavenge = false;
	}
			
	private void handleMemory(String name, Attributes atts) { 
		// The open scope decides the meaning. Inside gc-start the element is before-collection
		// data, inside gc-end it is after-collection data unless this is a global mark phase, and
		// otherwise a tenured entry under concurrent kickoff gives the kickoff free bytes.
		if(inGCStart){
			parseBeforeGCHeapData(name, atts);
		}else if(inGCEnd){
			if (!inGMP){
				parseAfterGCHeapData(name, atts);
			}
		}else if (inConcurrentKickoff){
			if ("tenured".equals(atts.getValue("type"))){
				addAttribute("VGCLabels.concurrent.kickoff", FREE, atts);
			}
		}
	}

	private void parseAfterGCHeapData(String name, Attributes atts) {
		// A nursery entry marks the heap as generational, so later tenure entries are treated as
		// tenured space rather than the whole flat heap.
		String type = atts.getValue("type");
//		 mem type="nursery" free="0" total="13631488"/>
		if ("nursery".equals(type)) {
			isGencon = true;
			addAttribute("VGCLabels.free.nursery.heap", FREE, atts,	currentComment);
			addAttribute("VGCLabels.nursery.size", "total", atts, currentComment);
//			 mem type="tenure" free="0" total="122363904"/>
		} else if (TENURE.equals(type)) {
			// Storing flat heap values here sets storedMemory, so endElement does not also plot
			// the mem-info fallback.
			if (!isGencon) {
				addAttribute("VGCLabels.free.flat.heap", FREE, atts, currentComment);
				addAttribute("VGCLabels.flat.heap.size", "total", atts, currentComment);
				storedMemory = true;
			} else {
				addAttribute("VGCLabels.free.tenured.heap", FREE, atts, currentComment);
				addAttribute("VGCLabels.tenured.heap.size", "total",	atts, currentComment);
			}
			 // Fragmentation is recorded for tenure entries with an empty comment, whether or not
			 // the heap is generational.
			 addAttribute("VGCLabels.micro.fragmented.tenured.heap", MICRO_FRAGMENTED, atts, "");
			 addAttribute("VGCLabels.macro.fragmented.tenured.heap", MACRO_FRAGMENTED, atts, "");
		} else if ("soa".equals(type)) {
			addAttribute("VGCLabels.free.soa.after.collection", FREE, atts, currentComment);
			addAttribute("VGCLabels.total.soa.after", "total", atts, currentComment);
		} else if ("loa".equals(type)) {
			addAttribute("VGCLabels.free.loa.after.collection", FREE, atts, currentComment);
			addAttribute("VGCLabels.total.loa.after", "total", atts, currentComment);
		}
	}

	private void parseBeforeGCHeapData(String name, Attributes atts) {
		String type = atts.getValue("type");
		// This mirrors parseAfterGCHeapData for the before-collection series, adding eden and
		// leaving out fragmentation.
		if ("nursery".equals(type)) {
			isGencon = true;
			addAttribute("VGCLabels.free.nursery.heap.before.gc", FREE, atts, currentComment);
			addAttribute("VGCLabels.nursery.size.before", "total", atts,	currentComment);
		} else if (TENURE.equals(type)) {
			if (!isGencon) {
				addAttribute("VGCLabels.free.flat.heap.before.gc", FREE, atts,currentComment);
				addAttribute("VGCLabels.total.flat.heap.before.gc", "total", atts, currentComment);
				storedMemory = true;
			} else {
				addAttribute("VGCLabels.free.tenured.heap.before.gc", FREE, atts, currentComment);
				addAttribute("VGCLabels.total.tenured.heap.before.gc", "total", atts, currentComment);
			}
		} else if ("soa".equals(type)) {
			addAttribute("VGCLabels.free.soa.before.collection", FREE, atts, currentComment);
			addAttribute("VGCLabels.total.soa.before", "total", atts, currentComment);
		} else if ("loa".equals(type)) {
			addAttribute("VGCLabels.free.loa.before.collection", FREE, atts, currentComment);
			addAttribute("VGCLabels.total.loa.before", "total", atts, currentComment);
		} else if (EDEN.equals(type)) {
			addAttribute("VGCLabels.eden.size", "total", atts, currentComment);
			addAttribute("VGCLabels.free.eden", FREE, atts, currentComment);
		}
	}

	private void handleCopyFailed(String name, Attributes atts) {
		// Types other than nursery and tenure are ignored.
		String type = atts.getValue("type"); 
		if ("nursery".equals(type)){
			addAttribute("VGCLabels.amount.failed.flipped", "bytes", atts); 
			addAttribute("VGCLabels.objects.failed.flipped", OBJECTS, atts);
		}else if (TENURE.equals(type)){
			addAttribute("VGCLabels.amount.failed.tenured", "bytes", atts); 
			addAttribute("VGCLabels.objects.failed.tenured", OBJECTS, atts); 
		}
	}

	private void handleMemoryCopied(String name, Attributes atts){		
		String type = atts.getValue("type");
		if ("nursery".equals(type)){
			addAttribute("VGCLabels.amount.flipped" , "bytes", atts);
			addAttribute("VGCLabels.objects.flipped", OBJECTS, atts); 
		}else if (TENURE.equals(type)){
			// Tells checkAmountTenured that this scavenge already plotted tenured amounts.
			createdAmountTenured = true;
			addAttribute("VGCLabels.amount.tenured" , "bytes", atts); 
			addAttribute("VGCLabels.objects.tenured", OBJECTS, atts);
		}else if (EDEN.equals(type)){
			addAttribute("VGCLabels.amount.copied.eden" , "bytes", atts); 
			addAttribute("VGCLabels.objects.copied.eden", OBJECTS, atts);
		}else if (OTHER.equals(type)){
			addAttribute("VGCLabels.amount.copied.other" , "bytes", atts); 
			addAttribute("VGCLabels.objects.copied.other", OBJECTS, atts);
		}
	}
	
	private void handleDuration(String name, Attributes atts){		
		// The value is divided by 1000, for example 2500 becomes 2.5. It is plotted only inside
		// concurrent card cleaning.
		double duration = convertStringToNumber(atts.getValue(DURATION)) / MICRO_SEC_PER_MS;
		if (inCardCleaning) {
			dataManager.addPoint("VGCLabels.card.cleaning.times" , duration, currentComment);
		}
	}

	private void handleCardCleaning(String name, Attributes atts){
		// The cardsCleaned and bytesTraced attributes are recorded under two card cleaning series.
		addAttribute("VGCLabels.cards.cleaned" , CARDS_CLEANED, atts);
		addAttribute("VGCLabels.cards.traced" , BYTES_TRACED, atts);
	}

	
	/**
	 * <kickoff targetBytes="256000" thresholdFreeBytes="107233424" />
	 */
	private void handleKickoff(String name, Attributes atts) {
		// Before any gc-start, X is moved to the concurrent-kickoff timestamp, so these points
		// have a position instead of the initial X.
		if(lastTimestamp == null && tempTimestamp != null){
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine(new StringBuilder("kickoff with null lastTimestamp ").append(tempTimestamp).toString());
			}
			double timeStamp = convertStringToNumber(tempTimestamp);
			dataManager.setX(timeStamp);
		}
		addAttribute("VGCLabels.intended.kickoff", THRESHOLD_FREE_BYTES, atts);
		addAttribute("VGCLabels.trace.target", TARGET_BYTES, atts);
	}

	/** 
	 * Response Info
     *     <response-info timems="" idlems="0" threads="8" lastid="0000000034E9E500" />
	 */
	private void handleResponseInfo(String name, Attributes atts){
		// The value is only stored here; handleGCStart or a standalone exclusive-end plots it
		// later.
		accessTime = convertStringToNumber(atts.getValue(TIMEMS));
	}
	
	/**
	 * Heap Fixup
	 * <heap-fixup reason="stop world" timems="" />
	 * @param name
	 * @param atts
	 */
	private void handleHeapFixup(String name, Attributes atts){
		// The reason attribute becomes the point's comment rather than the current collection
		// comment.
		double heapFixupTime = convertStringToNumber(atts.getValue(TIMEMS));
		addDataPoint("VGCLabels.heap.fixup", heapFixupTime, atts.getValue(REASON));
	}
	
   
        /**
         * Converts the string to a double, ignoring any spaces. Values that
         * are not numbers are parsed as dates.
         *
         * @param stringValue
         * @return double value, or -1 for a null or empty string
         */
    @Override
	protected double convertStringToNumber(String stringValue ){
        // A value of -1 is returned for a null or empty string.
        double value = -1.0;
        // Spaces are stripped before parsing, so "60315 525" yields 60315525.0. Text that is not a
        // number is handed to J926DateConverter as a timestamp.
        if (stringValue != null && stringValue.length() > 0){
            try {
            	//Remove spaces E.g. 60315 525
            	value = Double.parseDouble(stringValue.replaceAll(" ", ""));
            } catch (NumberFormatException e) {
                value = J926DateConverter.parseDate(stringValue);
            }
        }
        return value;
    }
   
    
    /**
	 * <compact-info reason="system completed" movecount="5169" movebytes="5641384" />
     * @param name
     * @param atts
     */
	private void handleCompactInfo(String name, Attributes atts){				
		// The compaction reason, when present, replaces the default comment on both points.
		String comment = atts.getValue(REASON);
		if (comment != null){
			addAttribute("VGCLabels.amount.compacted", "movebytes", atts, comment);
			addAttribute("VGCLabels.objects.compacted", "movecount", atts, comment);
		}else{
			addAttribute("VGCLabels.amount.compacted", "movebytes", atts);
			addAttribute("VGCLabels.objects.compacted", "movecount", atts);
		}
	}
	
		
	/**
	 * <references type="soft" cleared="0" enqueued="0" candidates="0" referenceobject="..." dynamicThreshold="32" maxThreshold="32" minThreshold="0" tenureCandidates="0"/>
	 */
	private void handleReferences(String name, Attributes atts){		
		// For each reference type the remaining count is the latest candidates value minus the
		// latest cleared value, for example 50 minus 20 gives 30. Cleared is recorded first so
		// both values are current when subtracted.
		String type = atts.getValue("type");		
		if ("weak".equals(type)){
			addAttribute("VGCLabels.weak.references.cleared", CLEARED, atts);		
			String before = atts.getValue(CANDIDATES);
			if (before != null){
				addAttribute("VGCLabels.weak.references.before.collection", CANDIDATES, atts);
				// The computed value depends on both series having just been written by the
				// addAttribute calls above.
				double weakAfter = dataManager.getLastValue("VGCLabels.weak.references.before.collection") - dataManager.getLastValue("VGCLabels.weak.references.cleared");
				addDataPoint("VGCLabels.weak.references.after.collection", weakAfter, currentComment);
			}
		}else if ("soft".equals(type)){
			addAttribute("VGCLabels.soft.references.cleared", CLEARED, atts);
			String before = atts.getValue(CANDIDATES);
			if (before != null){
				addAttribute("VGCLabels.soft.references.before.collection", CANDIDATES, atts);
				// Soft references also record the dynamic and maximum thresholds, but only when
				// candidates is present.
				double softAfter = dataManager.getLastValue("VGCLabels.soft.references.before.collection") - dataManager.getLastValue("VGCLabels.soft.references.cleared");
				addDataPoint("VGCLabels.soft.references.after.collection", softAfter, currentComment);
				addAttribute("VGCLabels.dynamic.soft.reference.threshold", DYNAMIC_THRESHOLD, atts);
				addAttribute("VGCLabels.max.soft.reference.threshold", MAX_THRESHOLD, atts);
			}
		}else if ("phantom".equals(type)){
			addAttribute("VGCLabels.phantom.references.cleared", CLEARED, atts);
			String before = atts.getValue(CANDIDATES);
			if (before != null){
				addAttribute("VGCLabels.phantom.references.before.collection", CANDIDATES, atts);
				double phantomAfter = dataManager.getLastValue("VGCLabels.phantom.references.before.collection") - dataManager.getLastValue("VGCLabels.phantom.references.cleared");
				addDataPoint("VGCLabels.phantom.references.after.collection", phantomAfter, currentComment);
			}
		}
	}
	
	
	/**
	 * <gc-op type="compact" id="4" timems="1.714" />
	 * @param name
	 * @param atts
	 */
	private void handleGCOP(String name, Attributes atts) {
		// Any gc-op marks the data as usable, as gc-start does.
		this.isGoodData = true;
		String type = atts.getValue("type");
		if ("mark".equals(type)) {
			addAttribute("VGCLabels.mark.times", TIMEMS, atts);
		} else if ("sweep".equals(type)) {
			addAttribute("VGCLabels.sweep.times", TIMEMS, atts);
		} else if ("compact".equals(type)) {
			addAttribute("VGCLabels.compact.times", TIMEMS, atts);
		} else if (CLASSUNLOAD.equals(type)) {
			addAttribute("VGCLabels.class.unloading.time", TIMEMS, atts);
		} else if (COPY_FORWARD.equals(type)) {
			addAttribute("VGCLabels.copy.forward.time", TIMEMS, atts);
		} else if ("scavenge".equals(type)) {
			// Paired with checkAmountTenured at the end of this element, which plots zeros if no
			// tenured copy was reported.
			inScavenge = true;
			addAttribute("VGCLabels.scavenge.time", TIMEMS, atts);
		} else if (SYNCGC.equals(type)){
			// The numeric duration is kept for handleFreeMemDelta, which advances X by it.
			syncDuration = convertStringToNumber(atts.getValue(TIMEMS));
			addAttribute("WRTLabels.synch.gc.durations", TIMEMS, atts);
		}else if (HEARTBEAT.equals(type)){
			// A heartbeat is plotted as an activity point using its type's event code.
			addDataPoint("WRTLabels.gc.activity", WRTEvents.nameToInt(type), currentComment);
		}
		
	}

	/**
	 * <allocation-stats totalBytes="18743296" >
	 * @param name
	 * @param atts
	 */
	private void handleAllocationStats(String name, Attributes atts) {
		// A missing totalBytes converts to -1 and is still plotted.
		allocatedBytes = convertStringToNumber(atts.getValue(ALLOCATED_BYTES_TOTAL));
		addDataPoint("VGCLabels.amount.allocated.total", allocatedBytes, "");
	}
	
	private void handleSysStart(String name, Attributes atts) {
		// Marks the next collection as system-triggered and keeps its interval.
		currentReason = VGCGCReasons.SYS_INT;
		triggeredInterval =  convertStringToNumber(atts.getValue("intervalms"));
	}

	/**
	 * <af-start totalBytesRequested="64" />
	 */
	private void handleAFStart(String name, Attributes atts){		
		// Stores the requested size for the next gc-start and marks the reason as allocation
		// failure.
		bytesRequested =  convertStringToNumber(atts.getValue(BYTES_REQUESTED));
		currentReason = VGCGCReasons.AF_INT;
		triggeredInterval =  convertStringToNumber(atts.getValue("intervalms"));
	}
	
	/**
	 * <af-end success="false"/>
	 */
	private void handleAFEnd(String name, Attributes atts){		
		// The success attribute is used only while no allocation-satisfied or
		// allocation-unsatisfied element has been seen in this parse. A missing attribute plots
		// nothing.
		if (!afSuccessFlag){
			success = atts.getValue(SUCCESS);
			if (success != null){
				if (success.equals("true")){
					handleAFSatisfied(name, atts);
				}else{
					handleAFUnSatisfied(name, atts);
				}
			}
		}
		// Clears the allocation-failure reason whatever the outcome.
		currentReason = -1;
	}
	
	/**
	 * <exclusive-start id="" timestamp="" intervalms="" />
	 */
	private void handleExclusiveStart(String name, Attributes atts){		
	}
	
	/**
	 * <exclusive-end id="" timestamp="" durationms="" />
	 */
	private void handleExclusiveEnd(String name, Attributes atts){		
		// The first exclusive-end after a gc-start gives that collection's pause including
		// exclusive access.
		if (hadGCStart){
			//Only want the exclusive end with regards to part of gc.
			double pauseTime = convertStringToNumber(atts.getValue(DURATIONMS));
			addDataPoint("VGCLabels.pause.times.with.exclusive.access", pauseTime, currentComment);
			hadGCStart = false;
		}else{
			//After gc-end
			double exclusiveAccessDuration = convertStringToNumber(atts.getValue(DURATIONMS) ) ;
			double timeStamp = convertStringToNumber(atts.getValue("timestamp")); 
			// A standalone exclusive access is labelled with reason -1 instead of the current
			// collection comment.
			String comment = REASON_COMMENT.format(new Object[] { VGCGCReasons.intToName(-1) });
			// Moves X to this exclusive access, so its points and any later ones sit at its
			// timestamp.
			dataManager.setX(timeStamp);
			addDataPoint("VGCLabels.locked.without.collection", exclusiveAccessDuration, comment);
			addDataPoint("VGCLabels.exclusive.access.times", accessTime, comment );
			// This branch requires a positive previous end, where gc-end only requires one other
			// than -1.
			if (lastGCEnded > 0) {
				double gcPercent = getLastGCPercent(lastGCEnded,
						exclusiveAccessDuration, timeStamp);
				addDataPoint("VGCLabels.proportion.gc", gcPercent, comment);
			}
			// The exclusive-end timestamp itself becomes the previous end for the next proportion.
			lastGCEnded = timeStamp;
		}
	}
	
	/**
	 * This overrides the hook from the superclass with no behaviour.
	 */
	@Override
	protected void initialiseSpecificSourceData(OutputProperties properties) {
		//do nothing for now...
	}


	/**
	 * Write out GC Data
	 */
	private void writeOutSourceData(){
		// A version containing "-Metronome" marks the data as not good, so only the attribute sets
		// below are added.
		if (this.version != null && this.version.indexOf("-Metronome") >= 0 ){
			isGoodData = false;
		}
		
		
		// The GC and system attribute sets are added whenever they are non-empty, even for data
		// that is not good.
		if (!gcAttributes.isEmpty()){
			 this.sourceData.addData(gcAttributes, DataLevel.VARIANT);
		}
		
		if (!systemAttributes.isEmpty()){
			this.sourceData.addData(systemAttributes, DataLevel.VARIANT);
		}
		
		// Data is good only if at least one gc-start or gc-op was seen and the version check above
		// did not clear it.
		if (isGoodData){
			
			if (restartCount > 0) {
				 String message = MessageFormat.format(VM_RESTART_WARNING_CONTENTS, restartCount);
				 UnstructuredData restarts = factory.createUnstructuredData("VGCLabels.restart.warning", Messages.getString("VGCLabels.restart.warning"), message);
				 this.sourceData.addData(restarts, DataLevel.VARIANT);
			}

			// A file with no verbosegc element still records the bare version prefix.
			if (this.version == null) {
				this.version = "IBM J9 ";
			}
			recordVersion();
			if (sourceName != null) {
				recordSourceName();			
			}
			// This finishes the data manager's series, and runs only for good data.
			dataManager.complete();
		}
	}
	
}
