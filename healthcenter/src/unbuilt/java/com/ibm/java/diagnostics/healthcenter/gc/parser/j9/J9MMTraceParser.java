/*
 * Turns a stream of J9 memory-management trace points into garbage collection data series and
 * per-collection event objects. The constructor runs a one-time setup: it works out whether the VM
 * is realtime or uses the gencon policy, finds or creates the garbage collection data node, and
 * builds the GCModelUtil that every handler writes through. Handlers come in start/end pairs for
 * each ThreadState. Start handlers store the start trace point, a HeapValueHolding snapshot or a
 * reason code. End handlers compute durations and after-GC heap values, add points through util
 * and fire a GC event through the marshaller. Shared fields (currentReason, the system and synch
 * flags, reference counts and phase times) carry state between a start and its end, and are reset
 * once used.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.j9;

import com.ibm.java.diagnostics.common.datamodel.data.ControllableData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.gc.GCDataImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCReasons;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.BalancedInternalObject;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCInternalObject;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GenconInternalObject;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class J9MMTraceParser {

	/**
	 * Left-pad character used by convertTwoLongsToDouble so that a fraction such as 5 becomes 005.
	 */
	private static final String ZERO = "0"; //$NON-NLS-1$

	/**
	 * Lazily captures the text after -Xgcpolicy: up to the first @@@ that follows it, so the
	 * stored command line is expected to use @@@ between options.
	 */
	private static final Pattern GCPOLICYMATCHER = Pattern.compile("-Xgcpolicy:(.*?)@@@"); //$NON-NLS-1$ 	

	/**
	 * Policy names compared with the captured -Xgcpolicy value, and also passed to the event
	 * objects as the GC mode string.
	 */
	public static final String OPTTHRUPUT = "optthruput"; //$NON-NLS-1$ 
	
	public static final String OPTAVGPAUSE = "optavgpause";  //$NON-NLS-1$ 
	
	public static final String GENCON = "gencon"; //$NON-NLS-1$ 
	
	public static final String BALANCED = "balanced"; //$NON-NLS-1$ 
	
	public static final String REALTIME = "metronome" ; //$NON-NLS-1$

	/**
	 * Mode that calculateGCMode returns when neither realtime, an explicit policy nor a known VM
	 * level decides it.
	 */
	private static final String UNKNOWN = "unknown"; //$NON-NLS-1$

	private static final String DOT = "."; //$NON-NLS-1$

	/**
	 * Marker held in ts.compactReasonString while no compaction is pending.
	 */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$	
	
	private static final Logger TRACE = LogFactory.getTrace(J9MMTraceParser.class);

	private static final DataFactory factory = DataFactory.getFactory();

	/**
	 * A yyyyMMdd integer compared with the result of getDate in canParseThisVersion.
	 */
	protected static final int JAVA6SR1_DATE = 20080401;

	/**
	 * Built once in createJ9MMData after the GC data node is settled; every data point in this
	 * class is added through it.
	 */
	protected GCModelUtil util = null;

	/**
	 * Set by the first allocation-failure start and never cleared in this class; once set, global
	 * and local starts no longer bump the sequence number, because handleAfStart has already done
	 * so.
	 */
	private boolean hasAfStartTrace = false;

	/**
	 * True between startSystemGC and endSystemGC; it stops startGlobalCollection from bumping the
	 * sequence again and from switching the reason to QUANTUM.
	 */
	protected boolean isSystemGC = false;

	/**
	 * True between startSynchGC and endSynchGC, so that repeated synch starts bump the sequence
	 * number only once.
	 */
	protected boolean isSynchGC = false;

	/**
	 * Set during setup. It makes global starts use the QUANTUM reason, and makes
	 * endGlobalCollection skip type/reason records and events.
	 */
	protected boolean isVMRealtime = false;

	/**
	 * Sentinel for counts and phase times that have not been read yet, or have already been used.
	 */
	private static final int UNSET = -1;

	/**
	 * The GARBAGE_COLLECTION node under the root; handleLostData appends its messages here.
	 */
	private DataBuilder data;

	/**
	 * Reference counts from the last start-of-GC reference trace point; used to compute the
	 * cleared counts at the end, then reset to UNSET.
	 */
	private long weakReferencesBefore = UNSET;

	private long softReferencesBefore = UNSET;

	private long phantomReferencesBefore = UNSET;

	/**
	 * Final references queued at the last global start; endGlobalCollection consumes it and resets
	 * it.
	 */
	private long finalReferencesQueued = UNSET;

	/**
	 * Mark, sweep and compact durations truncated to whole units, copied into the next global
	 * collection event and then reset. An event with no measured phase carries -1.
	 */
	private long markTime = UNSET;
	private long sweepTime = UNSET;
	private long compactTime = UNSET;

	/**
	 * Running total over local collections of the drop in queued weak references between
	 * consecutive local starts.
	 */
	private long localWeakReferencesCleared = 0;

	/**
	 * Weak queue count from the previous local start. Starting at -1 makes the first difference
	 * negative, so Math.max clamps the first addition to 0.
	 */
	private long localWeakReferencesQueued = UNSET;

	/**
	 * Running maxima over all local starts, so each one only grows.
	 */
	private long localSoftReferencesQueued = UNSET;

	private long localPhantomReferencesQueued = UNSET;

	private long localFinalReferencesQueued = UNSET;

	/**
	 * Counts GMP increments since the last GMP cycle end; emitted and zeroed there.
	 */
	private long gmpIncrementCount = 0;

	/**
	 * Guards createJ9MMData so the setup runs once per instance.
	 */
	private boolean initialized = false;

	/**
	 * Set from an explicit gencon policy, from VM level 2.6 with no policy, or forced true by any
	 * local collection start. It chooses between the nursery/tenured labels and the flat-heap
	 * labels.
	 */
	protected boolean isGencon = false;

	/**
	 * Eight digits in yyyyMMdd form whose month starts with 0 or 1 and whose day starts with 0 to
	 * 3, for example 20080401.
	 */
	private static final String DATE_REG_EX = "\\d\\d\\d\\d[01]\\d[0123]\\d"; //$NON-NLS-1$ 

	private static final Pattern DATE_REG_EX_COMP = Pattern.compile(DATE_REG_EX);

	/**
	 * Reason code attached to the next type/reason record and event. Each start handler overwrites
	 * it; it defaults to allocation failure.
	 */
	private int currentReason = GCReasons.AF_INT;

	/**
	 * Before-GC heap snapshot taken at a concurrent start and written out, then nulled, at the
	 * concurrent end.
	 */
	HeapValueHolding concurrentHeapValueCache = null;
	/**
	 * Before-GC snapshot from a system GC start that carries heap readings; consumed in
	 * endSystemGC.
	 */
	HeapValueHolding sysGcHolding = null;
	/**
	 * Snapshot from handleAfStart, nulled in handleAfEnd. Collection end handlers read before-GC
	 * free sizes from it only while it is still set, that is, when the collection end arrives
	 * before the allocation-failure end.
	 */
	private HeapValueHolding oldspaceHolding = null;

	/**
	 * A null version is accepted. Otherwise the string must contain 1.6.0 and an embedded date on
	 * or after 20080401. A 1.6.0 string dated 20080315 gives false, and a string with no date
	 * gives -1 and so false.
	 */
	public static boolean canParseThisVersion(String version){
		if(version == null){
			return true;
		}
		if (version.contains("1.6.0") && getDate(version) >= JAVA6SR1_DATE){  //$NON-NLS-1$ 
			return true;
		}
		return false;
	}
	
	public J9MMTraceParser(DataBuilder data, OutputProperties properties, TraceMetaData traceMetaData) {
		createJ9MMData(data, properties, traceMetaData);
	}

	/**
	 * Synchronized and guarded by initialized. Detects realtime or gencon, makes sure a GCDataImpl
	 * sits under the garbage collection label, then creates util over that node.
	 */
	private synchronized void createJ9MMData(DataBuilder dataBuilder, OutputProperties properties, TraceMetaData traceMetaData) {
		if (!initialized){
			initialized = true;	
			// Without a VM version, isVMRealtime and isGencon both keep their false defaults here.
			if (traceMetaData.getVMVersion() != null){
				VMLevelChecker checker = new VMLevelChecker(traceMetaData.getVMVersion());
				// The root data must be a JVMDataImpl, or the cast throws.
				JVMDataImpl jvmData = (JVMDataImpl) dataBuilder.findRootData();
				if (checker.isVMRealtime() || jvmData.isRealtimeVM() || jvmData.isSoftRealtimeVM()){
					isVMRealtime = true; 
				}else{
					Data envDataBuilder = dataBuilder.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
					if (envDataBuilder instanceof EnvironmentData){
						Data cl = envDataBuilder.getData(EnvironmentLabels.COMMAND_LINE);
						if (cl instanceof StringData){
							String commandLine = ((StringData)cl).getValue();
							if (commandLine != null){
								// For example, a command line holding -Xgcpolicy:gencon@@@ yields
								// group gencon and sets isGencon. Any other captured policy leaves
								// it false.
								Matcher matcher = GCPOLICYMATCHER.matcher(commandLine);
								if (matcher.find()){
									String gcString = matcher.group(1);
									if (gcString.equals(GENCON)){
										isGencon = true;
									}
								}else{
									// With no explicit policy, only VM level 2.6 is treated as
									// gencon; every other level leaves isGencon false.
									VMLevelChecker lc = ((EnvironmentData)envDataBuilder).getVMLevelChecker();
									if (lc != null && lc.getVMVersion().equals("2.6")){
										//If no policy assume optthruput - so not gencon
										//However in 2.6 the policy was changed to gencon by default so we want to make this assumption
										isGencon = true;
									}
								}			
							}
						}
					}
				}
			}

			// An existing GCDataImpl is reused as is. Any other object under that label is removed
			// and replaced with a new empty one.
			data = dataBuilder.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
			if (!(data instanceof GCDataImpl)){
				if (data != null){
					dataBuilder.removeData(JVMLabels.GARBAGE_COLLECTION);
					if (TRACE.isLoggable(Level.FINE)){
						TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data."); //$NON-NLS-1$
					}
				}
				data = new GCDataImpl();
				// The new node takes its enabled flag from the gc_subsystem data when that data is
				// ControllableData; otherwise it keeps its default.
				DataBuilder topLevelData = dataBuilder.getData("gc_subsystem"); //$NON-NLS-1$
				if (topLevelData instanceof ControllableData){
					ControllableData topLevelEnviroment = (ControllableData)topLevelData;
					data.setEnabled(topLevelEnviroment.isEnabled());
				}
				dataBuilder.addData(data);
			}
			
			// Must come after data is settled so util writes into the same node that
			// handleLostData appends to.
			util = new GCModelUtil(data, properties, traceMetaData, dataBuilder);
		}
	}

	/**
	 * The sequence number and the system flag change before the parameter check, so a
	 * parameterless trace point still opens a new collection. Parameters 0 to 3 feed the snapshot,
	 * 4 is the free LOA size, and 10 is the cards-cleaned count.
	 */
	void handleConcurrentStart(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		isSystemGC = false;
		util.incrementSequenceNumber(ts);
		Object[] params = current.getParameters();
		if(params == null){ return; }
		addBeforeLOAPoints(ts, time, current, (Long) params[4], (Long) params[5]);
		concurrentHeapValueCache = new HeapValueHolding(
				time,
				(Long) params[0],
				(Long) params[1],
				(Long) params[2],
				(Long) params[3]
		);
		util.addNumberDataPoint(ts, GCLabels.CARDS_CLEANED, time, (Long) params[10]); 
		currentReason = GCReasons.CON_INT;
	}

	/**
	 * Stores the compaction reason so that handleCompactEnd can tag the compacted amount with it.
	 */
	void handleCompactStart(ThreadState ts, TracePoint current) {
		Object[] params = current.getParameters();
		if(params == null){ return; }
		ts.compactReasonString = (String) params[0];
	}

	/**
	 * Records the compacted amount (parameter 0) only when a compaction start left a reason, then
	 * clears the reason for the next compaction.
	 */
	void handleCompactEnd(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		if(ts.compactReasonString != EMPTY_STRING) {
			Object[] params = current.getParameters();
			if(params == null){ return; }
			long amountReclaimed = (Long) params[0]; 
			util.addHeapDataPoint(ts, GCLabels.AMOUNT_COMPACTED, time, Long.valueOf(amountReclaimed), ts.compactReasonString);
		}
		ts.compactReasonString = EMPTY_STRING;
	}

	/**
	 * Keeps the whole start trace point so the end handler can take its timestamp.
	 */
	void handleClassUnloadingStart(ThreadState ts, TracePoint current) {
		ts.classUnloadingStartTime = current;
	}

	/**
	 * The duration is the end timestamp minus the stored start timestamp, recorded under both
	 * unloading-time labels. The counts (parameter 1 classes, parameter 0 class loaders) are
	 * recorded even when no start was seen.
	 */
	void handleClassUnloadingEnd(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		Object[] params = current.getParameters();
		if(params == null){ return; }
		if (ts.classUnloadingStartTime != null) {
			double classUnloadingTime = time - TraceAxisUtil.getTimestampMS(ts.classUnloadingStartTime, traceMetaData);
			util.addNativeTimeDataPoint(ts, GCLabels.CLASSLOADER_UNLOADING_TIME, time, classUnloadingTime);
			util.addNativeTimeDataPoint(ts, GCLabels.CLASS_UNLOADING_TIME, time, classUnloadingTime);
			ts.classUnloadingStartTime=null;
		}
		util.addNumberDataPoint(ts, GCLabels.CLASSES_UNLOADED, time, (Long)params[1]);
		util.addNumberDataPoint(ts, GCLabels.CLASSLOADERS_UNLOADED, time, (Long)params[0]);
	}

	/**
	 * Joins parameter 0 as the integer part and parameter 1 as a three-place fraction: 12 and 5
	 * give 12.005.
	 */
	void handleExclusiveAccess(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		Object[] params = current.getParameters();
		if(params == null){ return; }
		double exclusiveAccessTime = convertTwoLongsToDouble(params, 0, 1, 3);
		util.addTimeDataPoint(ts, GCLabels.EXCLUSIVE_ACCESS_TIMES, time, exclusiveAccessTime);
	}

	/**
	 * Only trace points with ID 131 carry the heap snapshot and LOA reading. Other system GC
	 * starts only bump the sequence and set the system reason.
	 */
	void startSystemGC(ThreadState ts, TracePoint current, TraceMetaData traceData) {
		util.incrementSequenceNumber(ts);
		isSystemGC = true;
		double time = TraceAxisUtil.getTimestampMS(current, traceData);
		if (current.getID() == 131) {
			Object[] params = current.getParameters();
			if(params == null){ return; }
			sysGcHolding = new HeapValueHolding(
					time,
					(Long) params[0], 
					(Long) params[1],
					(Long) params[2],
					(Long) params[3]
			);
			addBeforeLOAPoints(ts, time, current, (Long) params[4], (Long) params[5]);
		}
		currentReason = GCReasons.SYS_INT;
	}

	/**
	 * The before-GC snapshot is written first, so the before points for this collection are added
	 * ahead of its after points.
	 */
	void endSystemGC(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		if (sysGcHolding != null) {
			// only process sysGcHolding if it has a value
			sysGcHolding.process(ts, isGencon);
			sysGcHolding = null; // clear it out for next GC
		}
		Object[] params = current.getParameters();
		if(params == null){ return; }
		if (isGencon) {
			util.addHeapDataPoint(ts, GCLabels.FREE_TENURED_HEAP_AFTER_ALL_GCS, time, (Long) params[2]);
			util.addHeapDataPoint(ts, GCLabels.TENURED_SIZE_AFTER_ALL_GCS, time, (Long) params[3]);
			addAfterAllNurseryPoints(ts, time, (Long) params[0]);
		} else {
			util.addHeapDataPoint(ts, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, time, (Long) params[2]);
			util.addHeapDataPoint(ts, GCLabels.FLAT_HEAP_SIZE_AFTER_ALL_GCS, time, (Long) params[3]);
		}
		// Live heap is size minus free from parameters 3 and 2; for example, 512 MB total with 200
		// MB free gives 312 MB.
		long liveHeapAfter = (((Long) params[3]) - ((Long) params[2]));
		util.addHeapDataPoint(ts, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, time, liveHeapAfter);
		// Clears the pending start markers and the system flag so the next collection starts
		// fresh.
		ts.flushStarts();
		ts.collectionStarted = null;
		isSystemGC = false;
	}

	/**
	 * Parameter 0 selects the reason: 3 gives SYNCH and 4 gives SYS. Any other value leaves the
	 * previous reason in place.
	 */
	void startSynchGC(ThreadState ts, TracePoint tp, TraceMetaData traceMetaData) {
		Object[] params = tp.getParameters();
		if(params == null){ return; }
		if (!isSynchGC){
			util.incrementSequenceNumber(ts);
		}
		double time = TraceAxisUtil.getTimestampMS(tp, traceMetaData);
		isSynchGC = true;
		long type = (Long)params[0];
		switch ((int)type){
		case 0x3:
			currentReason = GCReasons.SYNCH_INT;
			break;
		case 0x4:
			currentReason = GCReasons.SYS_INT;
			break;
		}
	}

	void endSynchGC(ThreadState ts, TracePoint tp) {
		isSynchGC = false ;
	}

	/**
	 * Parameter 12 is recorded as cards cleaned and 9 as cards traced. Parameter 4 is recorded as
	 * free flat heap before GC, and only for non-gencon.
	 */
	void startConcurrentCollection(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		Object[] params = current.getParameters();
		if(params == null){ return; }
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		isSystemGC = false;
		util.incrementSequenceNumber(ts);
		util.addNumberDataPoint(ts, GCLabels.CARDS_CLEANED, time, (Long) params[12]);
		util.addNumberDataPoint(ts, GCLabels.CARDS_TRACED, time, (Long) params[9]); 
		if (!isGencon){
			util.addHeapDataPoint(ts, GCLabels.FREE_FLAT_HEAP_BEFORE_GC, time, (Long) params[4]);
		}
		currentReason = GCReasons.CON_INT;
	}

	/**
	 * Writes and drops the snapshot taken at the concurrent start, then records after-all free
	 * values: parameter 2 as flat or tenured free, and parameter 0 as nursery free for gencon.
	 */
	void endConcurrentCollection(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		Object[] params = current.getParameters();
		if(params == null){ return; }
		if(concurrentHeapValueCache != null) {
			concurrentHeapValueCache.process(ts, isGencon);
			concurrentHeapValueCache = null; // clear it out for next GC
		}
		if (!isGencon){
			util.addHeapDataPoint(ts, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, time, (Long) params[2]);
		} else {
			addAfterAllNurseryPoints(ts, time, (Long) params[0]);
			util.addHeapDataPoint(ts, GCLabels.FREE_TENURED_HEAP_AFTER_ALL_GCS, time, (Long) params[2]);
		}
	}

	/**
	 * hasAfStartTrace and the sequence bump happen before the parameter check, so later global and
	 * local starts skip their own bump even for a parameterless trace point.
	 */
	void handleAfStart(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		hasAfStartTrace = true;
		util.incrementSequenceNumber(ts);
		Object[] params = current.getParameters();
		if(params == null){ return; }

		oldspaceHolding = new HeapValueHolding(
				time,
				(Long) params[0], 
				(Long) params[1], 
				(Long) params[2], 
				(Long) params[3]);
		
		addBeforeLOAPoints(ts, time, current, (Long) params[4], (Long) params[5]);
		// Parameter 6 is the allocation size that triggered the collection.
		long minimumBytesRequested = (Long) params[6];
		util.addByteDataPoint(ts, GCLabels.MINIMUM_REQUESTED_BYTES, time, minimumBytesRequested);
		currentReason = GCReasons.AF_INT;
	}

	/**
	 * Processes the snapshot before clearing it, so any global or local end arriving afterwards no
	 * longer sees before-GC values.
	 */
	void handleAfEnd(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		if (oldspaceHolding != null) {
			oldspaceHolding.process(ts, isGencon);
			oldspaceHolding = null; // clear it out for next GC
		}
		Object[] params = current.getParameters();
		if(params == null){ return; }
		if (isGencon) {
			util.addHeapDataPoint(ts,GCLabels.FREE_TENURED_HEAP_AFTER_ALL_GCS, time, (Long) params[2]);
			util.addHeapDataPoint(ts,GCLabels.TENURED_SIZE_AFTER_ALL_GCS, time, (Long) params[3]);
			addAfterAllNurseryPoints(ts, time, (Long) params[0]);
		} else {
			util.addHeapDataPoint(ts,GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, time, (Long) params[2]);
			util.addHeapDataPoint(ts,GCLabels.FLAT_HEAP_SIZE_AFTER_ALL_GCS, time, (Long) params[3]);
		}
		long liveHeapAfter = (((Long) params[3]) - ((Long) params[2]));
		util.addHeapDataPoint(ts, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, time, liveHeapAfter);
	}
	/**
	 * Start and end trace points share the layout weak=0, soft=1, phantom=2.
	 */
	void handleReferenceCountAtStart(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		parseReferenceInfo(ts, current, 0, 1, 2, false, traceMetaData);
	}
	
	void handleReferenceCountAtEnd(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		parseReferenceInfo(ts, current, 0, 1, 2, true, traceMetaData);
	}
	
	/**
	 * In start mode it records the counts and remembers them. In end mode it records the after
	 * counts and the cleared count as before minus after; for example, 1000 weak before and 400
	 * after gives 600. Each before value is reset to UNSET once used, so an end without a new
	 * start adds no cleared point.
	 */
	void parseReferenceInfo(ThreadState ts, TracePoint current, int weakIndex, int softIndex, int phantomIndex, boolean endOfGC, TraceMetaData traceMetaData) {
		Object[] params = current.getParameters();
		if(params == null){ return; }
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		long weakReferenceCount = (Long) params[weakIndex];
		TwoDimensionalDataBuilder weakDataPoint = null;
		long softReferenceCount = (Long) params[softIndex];
		TwoDimensionalDataBuilder softDataPoint = null;
		long phantomReferenceCount = (Long) params[phantomIndex];
		TwoDimensionalDataBuilder phantomDataPoint = null;
		
		if(endOfGC) {
			// Same parameters for start and end
			util.addNumberDataPoint(ts, GCLabels.WEAK_REFERENCES_AFTER, time, weakReferenceCount);
			weakDataPoint = util.getNumberTwoDimensionalData(GCLabels.SOFT_REFERENCES_CLEARED);
			util.addNumberDataPoint(ts, GCLabels.SOFT_REFERENCES_AFTER, time, softReferenceCount);
			softDataPoint = util.getNumberTwoDimensionalData(GCLabels.SOFT_REFERENCES_CLEARED);
			util.addNumberDataPoint(ts, GCLabels.PHANTOM_REFERENCES_AFTER, time, phantomReferenceCount);
			phantomDataPoint = util.getNumberTwoDimensionalData(GCLabels.PHANTOM_REFERENCES_CLEARED);
		} else {
			util.addNumberDataPoint(ts, GCLabels.WEAK_REFERENCES_BEFORE, time, weakReferenceCount);
			util.addNumberDataPoint(ts, GCLabels.SOFT_REFERENCES_BEFORE, time, softReferenceCount);
			util.addNumberDataPoint(ts, GCLabels.PHANTOM_REFERENCES_BEFORE, time, phantomReferenceCount);
		}
		// A cleared point is computed only when a before value exists and util returned a series
		// for the looked-up label.
		if(endOfGC)  {
			if(weakReferencesBefore != UNSET && weakDataPoint != null) {
				util.addNumberDataPoint(ts, GCLabels.WEAK_REFERENCES_CLEARED, time, (weakReferencesBefore - weakReferenceCount));
				weakReferencesBefore = UNSET;
			}
			if(softReferencesBefore != UNSET && softDataPoint != null) {
				util.addNumberDataPoint(ts, GCLabels.SOFT_REFERENCES_CLEARED, time, (softReferencesBefore - softReferenceCount));
				softReferencesBefore = UNSET;
			}
			if(phantomReferencesBefore != UNSET  && phantomDataPoint != null) {
				util.addNumberDataPoint(ts, GCLabels.PHANTOM_REFERENCES_CLEARED, time, (phantomReferencesBefore - phantomReferenceCount));
				phantomReferencesBefore = UNSET;
			}
		} else {
			weakReferencesBefore = weakReferenceCount;	
			softReferencesBefore = softReferenceCount;
			phantomReferencesBefore = phantomReferenceCount;
		}
	}

	/**
	 * Calls ts.flushStarts before storing the new start point used for the pause time. The
	 * sequence is bumped here only when no allocation-failure start has ever been seen and no
	 * synch or system GC is open, since those paths already bumped it.
	 */
	void startGlobalCollection(ThreadState ts, TracePoint current, int finalReferencesIndex, int gcNumberIndex, int unusedIndex, TraceMetaData traceMetaData) {
		Object[] params = current.getParameters();
		if(params == null){ return; }
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		ts.flushStarts();
		ts.collectionStarted = current; 
		if (!hasAfStartTrace){
			if (!(isSynchGC) && !(isSystemGC)){
				util.incrementSequenceNumber(ts);
				}
			}
		// finalReferencesIndex is -1 when unavailable
		if(finalReferencesIndex >= 0) {
			finalReferencesQueued = (Long) params[finalReferencesIndex];
			util.addNumberDataPoint(ts, GCLabels.FINAL_REFERENCES_QUEUED, time, finalReferencesQueued);
		}
		long gcNumber = (Long) params[gcNumberIndex];
		util.addNumberDataPoint(ts, GCLabels.GC_NUMBER_TUPLE, time, gcNumber);
		// On a realtime VM, a global start outside synch or system GC counts as a quantum.
		if (isVMRealtime && !isSynchGC && !isSystemGC){
			currentReason = GCReasons.QUANTUM_INT;
		}
	}

	/**
	 * Index arguments pick the parameters for this trace point layout; -1 means a value is absent.
	 * checkSequenceNumber runs first so points get a valid sequence even if the start was lost.
	 */
	void endGlobalCollection(ThreadState ts, TracePoint current, int finalReferencesIndex, int nurseryFreeIndex, int nurseryTotalIndex, int tenuredFreeIndex, int tenuredSizeIndex, int loaFreeSizeIndex, int loaTotalSizeIndex, TraceMetaData traceMetaData) {
		checkSequenceNumber(ts);
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		Object[] params = current.getParameters();
		if(params == null){ return; }
		long afterFinalReferenceCount = UNSET;
		long finalReferencesCleared = UNSET;
		// finalReferencesIndex is -1 when unavailable
		if(finalReferencesQueued != UNSET && finalReferencesIndex >= 0) {
			afterFinalReferenceCount = (Long) params[finalReferencesIndex];
			// For example, 50 queued at start, a local phantom maximum of -1 and 20 at end gives
			// max(50, -1) - 20 = 30 cleared.
			finalReferencesCleared = Math.max(finalReferencesQueued,localPhantomReferencesQueued) - afterFinalReferenceCount;
			util.addNumberDataPoint(ts, GCLabels.FINAL_REFERENCES_CLEARED, time, finalReferencesCleared);
			finalReferencesQueued = UNSET;
		}

		long freeTenuredHeapAfterGc = (Long) params[tenuredFreeIndex];
		long tenuredSize = (Long) params[tenuredSizeIndex];	
		long nurseryFree = 0;
		long nurserySize = 0;
		// Gencon sums tenured and nursery into flat values. For example, tenured 800 with 300 free
		// and nursery 200 with 150 free give flat free 450 of 1000, with live tenured 500.
		if (isGencon) {			
			util.addHeapDataPoint(ts, GCLabels.FREE_TENURED_HEAP_AFTER_GC, time, freeTenuredHeapAfterGc);
			util.addHeapDataPoint(ts, GCLabels.TENURED_SIZE, time, tenuredSize);
			nurseryFree = (Long) params[nurseryFreeIndex];
			nurserySize = (Long) params[nurseryTotalIndex];			
			addAfterNurseryPoints(ts, time, nurseryFree, nurserySize);
			util.addHeapDataPoint(ts, GCLabels.FREE_FLAT_HEAP_AFTER_GC, time, (freeTenuredHeapAfterGc + nurseryFree));
			util.addHeapDataPoint(ts, GCLabels.FLAT_HEAP_SIZE, time, (tenuredSize + nurserySize));
			util.addHeapDataPoint(ts, GCLabels.LIVE_TENURED_HEAP_AFTER_GC, time, (tenuredSize - freeTenuredHeapAfterGc));
		} else {
			util.addHeapDataPoint(ts, GCLabels.FREE_FLAT_HEAP_AFTER_GC, time, (freeTenuredHeapAfterGc));
			util.addHeapDataPoint(ts, GCLabels.FLAT_HEAP_SIZE, time, tenuredSize);
			util.addHeapDataPoint(ts, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, time, (tenuredSize - freeTenuredHeapAfterGc));
		}
		long freeLoaSizeAfter = -1;
		long totalLoaSizeAfter = -1;
		if (loaFreeSizeIndex != -1 && loaTotalSizeIndex != -2){
			freeLoaSizeAfter = (Long) params[loaFreeSizeIndex];
			totalLoaSizeAfter = (Long) params[loaTotalSizeIndex];
			addAfterLOAPoints(ts, time, current, freeLoaSizeAfter, totalLoaSizeAfter);
		}

		// The pause is the end time minus the stored global start. Without a start, a lost-data
		// message is added and the duration stays 0.0 for the event.
		TwoDimensionalDataBuilder pauseTime = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		double duration = 0.0;
		if(ts.collectionStarted != null) {
			duration= time - TraceAxisUtil.getTimestampMS(ts.collectionStarted, traceMetaData); 
			util.addNativeTimeDataPoint(ts, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, time, duration);
			ts.flushStarts();
			ts.collectionStarted = null;
		}else {
			handleLostData(time, pauseTime);
		}

		// Realtime VMs get no type/reason record or event here, and their phase times are not
		// reset in this branch.
		if (!isVMRealtime){
			util.addScopeDataPoint(ts, GCLabels.GC_TYPE_RECORD, time, GCType.GLOBAL_INT);
			util.addReasonDataPoint(ts, GCLabels.GC_REASON_RECORD, time, currentReason);
			

			if (isGencon){
				GenconInternalObject object = new GenconInternalObject(tenuredSize+nurserySize, freeTenuredHeapAfterGc+nurseryFree,duration,(long)time);
				object.setReason(GCReasons.intToDisplayName(currentReason));
				object.setType(GCType.intToDisplayName(GCType.GLOBAL_INT));
				object.setFreeTenuredSize(freeTenuredHeapAfterGc);
				object.setTenuredSize(tenuredSize);
				object.setFreeNurserySize(nurseryFree);
				object.setNurserySize(nurserySize);
				object.setFinalReferencesCleared(finalReferencesCleared);
				object.setLoaSize(totalLoaSizeAfter);
				object.setLoaFreeSize(freeLoaSizeAfter);
				object.setMarkTime(markTime);
				object.setSweepTime(sweepTime);
				object.setCompactTime(compactTime);				
				object.setGCMode(GENCON);
				// Before-GC free sizes come from the allocation-failure snapshot only if
				// handleAfEnd has not consumed it yet.
				if (oldspaceHolding != null){
					object.setFreeTenuredSizeBeforeGC(oldspaceHolding.oldspaceFree);
					object.setFreeNurserySizeBeforeGC(oldspaceHolding.newspaceFree);
					object.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree + oldspaceHolding.newspaceFree);
				}
				MarshallerImpl.getMarshaller().getGCEvent().triggerGC(object);
			}else{
				GCInternalObject object = new GCInternalObject(tenuredSize+nurserySize, freeTenuredHeapAfterGc+nurseryFree,duration,(long)time);
				object.setReason(GCReasons.intToDisplayName(currentReason));
				// The mode is worked out again from environment data for every non-gencon event.
				object.setGCMode(calculateGCMode());
				object.setType(GCType.intToDisplayName(GCType.GLOBAL_INT));
				object.setFinalReferencesCleared(finalReferencesCleared);
				object.setLoaSize(totalLoaSizeAfter);
				object.setLoaFreeSize(freeLoaSizeAfter);
				object.setMarkTime(markTime);
				object.setSweepTime(sweepTime);
				object.setCompactTime(compactTime);		
				if (oldspaceHolding != null){
					object.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree);
				}
				
				MarshallerImpl.getMarshaller().getGCEvent().triggerGC(object);

			}
			// Reset so the next event does not repeat these phase times.
			markTime = UNSET;
			sweepTime = UNSET;
			compactTime = UNSET;
		}

	}

	/**
	 * Order of precedence: realtime gives metronome. Next, an explicit -Xgcpolicy value is
	 * returned as written. With no policy, VM level 2.3 or 2.4 gives optthruput and 2.6 or 2.8
	 * gives gencon. Anything else, or missing environment data, level checker, version or command
	 * line, gives unknown.
	 */
	private String calculateGCMode() {
		MarshallerImpl m = MarshallerImpl.getMarshaller();
		JVMDataImpl jvmData = (JVMDataImpl) m.getData(null);
		Data environmentData = jvmData.getEnvironmentData();
		EnvironmentData envData = null;
		String version = null;
		String commandLineParam = null;
		String gcString = UNKNOWN;
		
		if (environmentData != null){
			// Assumes non-null environment data is an EnvironmentData, or the cast throws.
			envData = (EnvironmentData) environmentData;
			VMLevelChecker lc = envData.getVMLevelChecker();
			if (lc != null){
				version = lc.getVMVersion();
				Data cl = environmentData.getData(EnvironmentLabels.COMMAND_LINE);
				if (cl instanceof StringData){
					commandLineParam = ((StringData)cl).getValue();
				}
				if (version != null){
					if (isVMRealtime){
						gcString = REALTIME;
					}else if (commandLineParam != null){
						Matcher matcher = GCPOLICYMATCHER.matcher(commandLineParam);
						if (matcher.find()){
							gcString = matcher.group(1);
						}else{
							if (version.equals("2.4") || version.equals("2.3")) { //$NON-NLS-1$ 
								gcString = OPTTHRUPUT;
							}
							if (version.equals("2.6") || version.equals("2.8")) { //$NON-NLS-1$ 
								gcString = GENCON;
							}
						}
					}
				}
			}
		}
		return gcString;
	}
	
	/**
	 * A shorter end layout with only tenured free and size. It records flat values, pause, type
	 * and reason with no LOA or final reference handling, and unlike endGlobalCollection it also
	 * emits on realtime VMs.
	 */
	void endNewFormatGlobalCollection(ThreadState ts, TracePoint current, int tenuredFreeIndex, int tenuredSizeIndex, TraceMetaData traceMetaData) {
		checkSequenceNumber(ts);
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		Object[] params = current.getParameters();
		if(params == null){ return; }

		long freeTenuredHeapAfterGc = (Long) params[tenuredFreeIndex];
		long tenuredSize = (Long) params[tenuredSizeIndex];
		long liveHeapAfterGc = tenuredSize - freeTenuredHeapAfterGc;
		util.addHeapDataPoint(ts, GCLabels.FREE_FLAT_HEAP_AFTER_GC, time, freeTenuredHeapAfterGc);
		util.addHeapDataPoint(ts, GCLabels.FLAT_HEAP_SIZE, time, tenuredSize);
		util.addHeapDataPoint(ts, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, time, liveHeapAfterGc);


		TwoDimensionalDataBuilder pauseTime = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		double duration = 0.0;
		if(ts.collectionStarted != null) {
			duration= time - TraceAxisUtil.getTimestampMS(ts.collectionStarted, traceMetaData); 
			util.addNativeTimeDataPoint(ts, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, time, duration);
			ts.flushStarts();
			ts.collectionStarted = null;
		}else {
			handleLostData(time, pauseTime);
		}

		util.addScopeDataPoint(ts, GCLabels.GC_TYPE_RECORD, time, GCType.GLOBAL_INT);
		util.addReasonDataPoint(ts, GCLabels.GC_REASON_RECORD, time, currentReason);

		if (isGencon){
			GenconInternalObject object = new GenconInternalObject(tenuredSize,freeTenuredHeapAfterGc,duration,(long)time);
			object.setReason(GCReasons.intToDisplayName(currentReason));
			object.setGCMode(GENCON);
			object.setType(GCType.intToDisplayName(GCType.GLOBAL_INT));
			object.setMarkTime(markTime);
			object.setSweepTime(sweepTime);
			object.setCompactTime(compactTime);
			if (oldspaceHolding != null){
				object.setFreeTenuredSizeBeforeGC(oldspaceHolding.oldspaceFree);
				object.setFreeNurserySizeBeforeGC(oldspaceHolding.newspaceFree);
				object.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree + oldspaceHolding.newspaceFree);
			}
			MarshallerImpl.getMarshaller().getGCEvent().triggerGC(object);
		}else{
			GCInternalObject object = new GCInternalObject(tenuredSize,freeTenuredHeapAfterGc,duration,(long)time);
			object.setReason(GCReasons.intToDisplayName(currentReason));
			object.setGCMode(calculateGCMode());
			object.setType(GCType.intToDisplayName(GCType.GLOBAL_INT));
			object.setMarkTime(markTime);
			object.setSweepTime(sweepTime);
			object.setCompactTime(compactTime);	
			if (oldspaceHolding != null){
				object.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree);
			}
			
			MarshallerImpl.getMarshaller().getGCEvent().triggerGC(object);

		}
		markTime = UNSET;
		sweepTime = UNSET;
		compactTime = UNSET;
	}

	/**
	 * Live nursery is size minus free; for example, 256 MB with 100 MB free gives 156 MB.
	 */
	void addAfterNurseryPoints(ThreadState ts, double time, long afterFree, long afterSize) {
		util.addHeapDataPoint(ts, GCLabels.FREE_NURSERY_HEAP_AFTER_GC, time, afterFree);
		util.addHeapDataPoint(ts, GCLabels.NURSERY_SIZE, time, afterSize);
		util.addHeapDataPoint(ts, GCLabels.LIVE_NURSERY_HEAP_AFTER_GC, time, afterSize - afterFree);
	}

	void addAfterAllNurseryPoints(ThreadState ts, double time, long afterFree) {
		util.addHeapDataPoint(ts, GCLabels.FREE_NURSERY_HEAP_AFTER_ALL_GCS, time, afterFree);
	}

	/**
	 * The two Long values are recorded as free LOA after GC and total LOA.
	 */
	void addAfterLOAPoints(ThreadState ts, double time, TracePoint current, Long added, Long maxLOASize) {
		util.addHeapDataPoint(ts, GCLabels.FREE_LOA_AFTER_GC, time, added);
		util.addHeapDataPoint(ts, GCLabels.TOTAL_LOA, time, maxLOASize);
	}

	/**
	 * Only the free LOA reading is recorded.
	 */
	void addBeforeLOAPoints(ThreadState ts, double time, TracePoint current, Long freeLoaSizeBefore,
			Long tenuredSizeBefore) {
		util.addHeapDataPoint(ts, GCLabels.FREE_LOA_BEFORE_GC, time, freeLoaSizeBefore);	
	}

	void completeGlobalCollection(ThreadState ts, TracePoint current) {
	}

	/**
	 * Any local collection marks the run as gencon from then on. Parameter 0 is the GC number, 2
	 * the weak queue and 3 to 5 the soft, phantom and final queues.
	 */
	void startLocalCollection(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		Object[] params = current.getParameters();
		if(params == null){ return; }
		isGencon = true;
		ts.localCollectionStarted = current; 
		if (!hasAfStartTrace){
			util.incrementSequenceNumber(ts);
		}
		// For example, a previous weak queue of 30 and a current one of 10 add 20. A rise adds 0.
		localWeakReferencesCleared += Math.max(0, localWeakReferencesQueued - (Long) params[2]);
		localWeakReferencesQueued = (Long) params[2];
		localSoftReferencesQueued = Math.max(localSoftReferencesQueued, (Long) params[3]);
		localPhantomReferencesQueued = Math.max(localPhantomReferencesQueued, (Long) params[4]);
		localFinalReferencesQueued = Math.max(localFinalReferencesQueued, (Long) params[5]);
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		long gcNumber = (Long) params[0]; 
		util.addNumberDataPoint(ts, GCLabels.GC_NUMBER_TUPLE, time, gcNumber);
	}

	/**
	 * The pause is computed before the parameter check, so it is recorded even when the end trace
	 * point has no parameters.
	 */
	void endLocalCollection(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		checkSequenceNumber(ts);
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		double duration= 0.0;
		TwoDimensionalDataBuilder pauseTime = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		if(ts.localCollectionStarted != null) {
			duration= time - TraceAxisUtil.getTimestampMS(ts.localCollectionStarted, traceMetaData);
			util.addNativeTimeDataPoint(ts, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, time, duration);
			ts.localCollectionStarted = null;
		}else {
			handleLostData(time, pauseTime);
		}
		Object[] params = current.getParameters();
		if(params == null){ return; }
		// Parameters 9 and 10 are nursery free and size, 11 and 12 tenured free and size, and 13
		// and 14 the LOA values. The flat figures are their sums.
		long freeNurseryHeapAfterGc = (Long) params[9];
		long nurserySize = (Long) params[10];
		addAfterNurseryPoints(ts, time, freeNurseryHeapAfterGc, nurserySize);
		long freeTenuredHeapAfterGc = (Long) params[11];
		long tenuredSize = (Long) params[12];
		util.addAfterTenuredInformation(ts, time, freeTenuredHeapAfterGc, tenuredSize);
		util.addHeapDataPoint(ts, GCLabels.FREE_FLAT_HEAP_AFTER_GC, time, (freeTenuredHeapAfterGc + freeNurseryHeapAfterGc));
		util.addHeapDataPoint(ts, GCLabels.FLAT_HEAP_SIZE, time, (tenuredSize + nurserySize));
		addAfterLOAPoints(ts, time, current, (Long) params[13], (Long) params[14]);

		// Parameters 7 and 8 are the objects and bytes flipped, and parameter 15 the tenure age.
		long objectsFlipped = (Long) params[7];
		double amountFlipped = (Long) params[8];
		util.addFlippedDataPoint(ts, GCLabels.AMOUNT_FLIPPED, time, amountFlipped);
		util.addNumberDataPoint(ts, GCLabels.OBJECTS_FLIPPED, time, objectsFlipped);

		double tenureAge = (Long) params[15];
		util.addAgeDataPoint(ts, GCLabels.TENURE_AGE, time, tenureAge);
		util.addScopeDataPoint(ts, GCLabels.GC_TYPE_RECORD, time, GCType.NURSERY_INT);
		util.addReasonDataPoint(ts, GCLabels.GC_REASON_RECORD, time, currentReason);
		
		
		// Every local collection produces a gencon nursery event, whatever isGencon held before
		// this collection.
		GenconInternalObject object = new GenconInternalObject(tenuredSize + nurserySize, freeTenuredHeapAfterGc + freeNurseryHeapAfterGc, duration, (long)time);
		object.setReason(GCReasons.intToDisplayName(currentReason));
		object.setGCMode(GENCON);
		object.setType(GCType.intToDisplayName(GCType.NURSERY_INT));
		object.setFreeTenuredSize(freeTenuredHeapAfterGc);
		object.setTenuredSize(tenuredSize);
		object.setFreeNurserySize(freeNurseryHeapAfterGc);
		object.setNurserySize(nurserySize);
		object.setAmountFlipped((long)amountFlipped);
		object.setObjectsFlipped(objectsFlipped);
		object.setTenureAge((long)tenureAge);
		if (oldspaceHolding != null){
			object.setFreeTenuredSizeBeforeGC(oldspaceHolding.oldspaceFree);
			object.setFreeNurserySizeBeforeGC(oldspaceHolding.newspaceFree);
			object.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree + oldspaceHolding.newspaceFree);
		}
		MarshallerImpl.getMarshaller().getGCEvent().triggerGC(object);
	}

	/**
	 * Clears other pending starts through ts.flushStarts before storing this mark start.
	 */
	void startMark(ThreadState ts, TracePoint tp) {
		ts.flushStarts();
		ts.markStarted = tp;
	}

	/**
	 * The local markTime series shadows the field, hence this.markTime. The duration is truncated
	 * when stored, so 12.7 becomes 12.
	 */
	void endMark(ThreadState ts, TracePoint tp, TraceMetaData traceMetaData) {
		checkSequenceNumber(ts);
		double time = TraceAxisUtil.getTimestampMS(tp, traceMetaData);
		TwoDimensionalDataBuilder markTime = util.getNativeTimeTwoDimensionalData(GCLabels.MARK_TIMES);
		if(ts.markStarted != null) {
			double duration = time - TraceAxisUtil.getTimestampMS(ts.markStarted, traceMetaData); 
			util.addNativeTimeDataPoint(ts, GCLabels.MARK_TIMES, time, duration);
			this.markTime = (long) duration;
			ts.flushStarts();
		}else {
			handleLostData(time, markTime);
		}
	}

	/**
	 * Same pattern as endMark, using the sweep start stored by startSweep.
	 */
	void endSweep(ThreadState ts, TracePoint tp, TraceMetaData traceMetaData) {
		checkSequenceNumber(ts);
		double time = TraceAxisUtil.getTimestampMS(tp, traceMetaData);
		TwoDimensionalDataBuilder sweepTime = util.getNativeTimeTwoDimensionalData(GCLabels.SWEEP_TIMES);
		if(ts.sweepStarted != null) {
			double duration = time - TraceAxisUtil.getTimestampMS(ts.sweepStarted, traceMetaData); 
			util.addNativeTimeDataPoint(ts, GCLabels.SWEEP_TIMES, time, duration);
			this.sweepTime = (long) duration;
			ts.flushStarts();
		}else {
			handleLostData(time, sweepTime);
		}
	}


	void startCompact(ThreadState ts, TracePoint tp) {
		ts.flushStarts();
		ts.compactStarted = tp;
	}


	/**
	 * Same pattern as endMark, using the compact start stored by startCompact.
	 */
	void endCompact(ThreadState ts, TracePoint tp, TraceMetaData traceMetaData) {
		checkSequenceNumber(ts);
		double time = TraceAxisUtil.getTimestampMS(tp, traceMetaData);
		TwoDimensionalDataBuilder compactTime = util.getNativeTimeTwoDimensionalData(GCLabels.COMPACT_TIMES);
		if(ts.compactStarted != null) {
			double duration = time - TraceAxisUtil.getTimestampMS(ts.compactStarted, traceMetaData); 
			util.addNativeTimeDataPoint(ts, GCLabels.COMPACT_TIMES, time, duration);
			this.compactTime = (long) duration;
			ts.flushStarts();
		}else {
			handleLostData(time, compactTime);
		}
	}

	/**
	 * Parameter 1 is recorded as the intended kickoff value.
	 */
	void handleConcurrentKickoff(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		Object[] params = current.getParameters();
		if(params == null){ return; }
		util.addHeapDataPoint(ts, GCLabels.INTENDED_KICKOFF, time, (Long) params[1]);
	}

	/**
	 * Formats the time in the given series' x-axis units through a throwaway data point, logs the
	 * message at FINE, and appends it as string data to the garbage collection node. Synchronized
	 * so concurrent appends to that node are serialized.
	 */
	private synchronized void handleLostData(double time, TwoDimensionalDataBuilder data) {
		String xVal = data.getAxisPair().createDataPointBuilder(0, time, 0.0, null).formatXWithUnits();  
		String errormsg = MessageFormat.format(Messages.getString("J9MMTraceParser.lost.data"), data.getLabel(), xVal); //$NON-NLS-1$
		TRACE.fine(errormsg);
		String errorlabel = Messages.getString("J9MMTraceParser.lost.data.label"); //$NON-NLS-1$
		StringDataBuilder lostDataBuilder = factory.createStringData(errorlabel);
		lostDataBuilder.addValue(errormsg); 
		
		this.data.addData(lostDataBuilder);
	}

	void startSweep(ThreadState ts, TracePoint tp) {
		ts.flushStarts();
		ts.sweepStarted = tp;
	}

	/**
	 * Builds a decimal string and parses it. With 3 places, 7 and 42 give 7.042; a fraction longer
	 * than the place count is kept whole, so 3 and 1234 give 3.1234.
	 */
	private double convertTwoLongsToDouble(Object[] parameters, int mantissaIndex, int decimalIndex, int numberOfDecimalPlaces) {
		String cpuTimeString = parameters[mantissaIndex].toString() + DOT;
		String micros = parameters[decimalIndex].toString();
		while (micros.length() < numberOfDecimalPlaces){
			micros = ZERO + micros;
		}
		cpuTimeString = cpuTimeString + micros;
		return new Double(cpuTimeString);
	}

	/**
	 * Returns the first eight-digit date found: a version holding 20080523 gives 20080523, and no
	 * match gives -1.
	 */
	protected static int getDate(String version) {
		Matcher matcher = DATE_REG_EX_COMP.matcher(version);
		if (matcher.find()){
			return (new Integer(matcher.group(0)));
		}else{
			return -1;
		}
	}

	/**
	 * A negative uid means no collection has assigned a sequence to this thread state yet, so end
	 * handlers assign one before adding points.
	 */
	private void checkSequenceNumber(ThreadState ts) {
		if (ts.sequenceUID < 0){
			util.incrementSequenceNumber(ts);
		}

	}

	/**
	 * Does nothing while util is null.
	 */
	public void setEnabled(boolean enabled) {		
		if(util != null) {
			util.setEnabled(enabled);
		}
	}

	/**
	 * Needs exactly four parameters, otherwise a warning is logged and the point skipped.
	 * Parameter 0 is the threshold value and parameter 1 the initial object size.
	 */
	public void handleSetAllocationThreshold(ThreadState ts, TracePoint current) {
		Object[] params = getTracepointParameters(current, 4);
		if(params == null){ return; }
		Long value = (Long)params[0];
		Long initObjectSize = (Long)params[1];
		util.addAllocationThresholdSettings(ts, value, initObjectSize, true);
	}

	/**
	 * Needs exactly three parameters: thread id, threshold and array size. Records the allocation,
	 * then updates the threshold settings with the flag set to false.
	 */
	public void handleAllocationThreshold(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		Object[] params = getTracepointParameters(current, 3);
		if(params == null){ return; }
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		Long threadId = (Long)params[0];
		Long threshold = (Long)params[1];
		Long arraySize = (Long)params[2];

		util.addLargeAllocationDataPoint(ts, GCLabels.OBJECT_ALLOCATION_THRESHOLD, time, threadId, threshold, arraySize);		
		util.addAllocationThresholdSettings(ts, threshold, arraySize, false);
	}

	/**
	 * Needs exactly three parameters: size, class name and thread id.
	 */
	public void handleOutOfLineAllocation(ThreadState ts, TracePoint current, TraceMetaData traceMetaData){
		Object[] params = getTracepointParameters(current, 3);
		if(params == null){ return; }
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		Long size = (Long)params[0];
		String className = (String)params[1];
		Long threadId = (Long)params[2];

		util.addOutOfLineAllocationDataPoint(ts, time, threadId, size, className);
	}

	/**
	 * The sequence bump and the start marker come before the parameter check, so the pause can
	 * still be measured when the start has no parameters.
	 */
	void handlePGCStart(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		util.incrementSequenceNumber(ts);
		ts.pgcCollectionStarted = current;
		Object[] params = current.getParameters();
		if(params == null){ return; }
		long gcNumber = (Long) params[0]; 
		util.addNumberDataPoint(ts, GCLabels.GC_NUMBER_TUPLE, time, gcNumber);
		currentReason = GCReasons.BALANCE_INT;

	}

	/**
	 * Parameters 2 and 3 are free and total heap. The same measured duration feeds both the pause
	 * series and the PGC cycle time series.
	 */
	void handlePGCEnd(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		Object[] params = current.getParameters();
		if(params == null){ return; }
		long freeHeap = (Long) params[2];
		long flatHeap = (Long) params[3];
		long liveHeapAfterGc = flatHeap - freeHeap;
		util.addHeapDataPoint(ts, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, time, freeHeap);
		util.addHeapDataPoint(ts, GCLabels.FLAT_HEAP_SIZE, time, flatHeap);
		util.addHeapDataPoint(ts, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, time, liveHeapAfterGc);

		TwoDimensionalDataBuilder pauseTime = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		double pgcCycleTime = 0.0;
		if(ts.pgcCollectionStarted != null) {
			pgcCycleTime = time - TraceAxisUtil.getTimestampMS(ts.pgcCollectionStarted, traceMetaData); 
			util.addNativeTimeDataPoint(ts, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, time, pgcCycleTime);
			util.addNativeTimeDataPoint(ts, GCLabels.PGC_CYCLE_TIME, time, pgcCycleTime);
			ts.flushStarts();
			ts.pgcCollectionStarted = null;
		}else {
			handleLostData(time, pauseTime);
		}
		
		util.addScopeDataPoint(ts, GCLabels.GC_TYPE_RECORD, time, GCType.PGC_INT);
		util.addReasonDataPoint(ts, GCLabels.GC_REASON_RECORD, time, currentReason);
		
		BalancedInternalObject object = new BalancedInternalObject(flatHeap ,freeHeap, pgcCycleTime, (long)time);
		object.setReason( GCReasons.intToDisplayName(currentReason));
		object.setGCMode(BALANCED);
		object.setType(GCType.intToDisplayName(GCType.PGC_INT));
		object.setPgcCycleTime(time);
		if (oldspaceHolding != null){
			object.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree);
		}
		
		MarshallerImpl.getMarshaller().getGCEvent().triggerGC(object);

	}

	/**
	 * Marks the cycle so that handleGMPCycleEnd emits its increment count.
	 */
	void handleGMPCycleStart(ThreadState ts, TracePoint current) {
		ts.gmpCycleStarted = current;		
	}

	/**
	 * Emits the number of increments counted since the last cycle end, only when a cycle start was
	 * seen. Increments from a cycle with no start carry into the next count.
	 */
	void handleGMPCycleEnd(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		if (ts.gmpCycleStarted != null){
			util.addNumberDataPoint(ts, GCLabels.GMP_COLLECTIONS, time, gmpIncrementCount);
			gmpIncrementCount = 0;
			ts.gmpCycleStarted = null;
		}
	}

	/**
	 * The counter and sequence are bumped before the parameter check, so every increment start
	 * counts even without parameters.
	 */
	void handleGMPIncrementStart(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		gmpIncrementCount++;
		util.incrementSequenceNumber(ts);
		ts.gmpCollectionStarted = current;
		Object[] params = current.getParameters();
		if(params == null){ return; }
		long gcNumber = (Long) params[0]; 
		util.addNumberDataPoint(ts, GCLabels.GC_NUMBER_TUPLE, time, gcNumber);
		currentReason = GCReasons.BALANCE_INT;
	}

	/**
	 * Same layout as the PGC end: parameters 2 and 3 are free and total heap, and the duration
	 * feeds both the pause and GMP increment series.
	 */
	void handleGMPIncrementEnd(ThreadState ts, TracePoint current, TraceMetaData traceMetaData) {
		double time = TraceAxisUtil.getTimestampMS(current, traceMetaData);
		Object[] params = current.getParameters();
		if(params == null){ return; }
		long freeHeap = (Long) params[2];
		long flatHeap = (Long) params[3];
		long liveHeapAfterGc = flatHeap - freeHeap;
		util.addHeapDataPoint(ts, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, time, freeHeap);
		util.addHeapDataPoint(ts, GCLabels.FLAT_HEAP_SIZE, time, flatHeap);
		util.addHeapDataPoint(ts, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, time, liveHeapAfterGc);

		TwoDimensionalDataBuilder pauseTime = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		double incrementTime = 0;
		if(ts.gmpCollectionStarted != null) {
			incrementTime = time - TraceAxisUtil.getTimestampMS(ts.gmpCollectionStarted, traceMetaData); 
			util.addNativeTimeDataPoint(ts, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, time, incrementTime);
			util.addNativeTimeDataPoint(ts, GCLabels.GMP_INCREMENTAL_TIME, time, incrementTime);
			ts.flushStarts();
			ts.gmpCollectionStarted = null;
		}else {
			handleLostData(time, pauseTime);
		}

		util.addScopeDataPoint(ts, GCLabels.GC_TYPE_RECORD, time, GCType.GMP_INT);
		util.addReasonDataPoint(ts, GCLabels.GC_REASON_RECORD, time, currentReason);

		
		BalancedInternalObject object = new BalancedInternalObject(flatHeap, freeHeap, incrementTime, (long)time);
		object.setReason(GCReasons.intToDisplayName(currentReason));
		object.setGCMode(BALANCED);
		object.setType(GCType.intToDisplayName(GCType.GMP_INT));
		if (oldspaceHolding != null){
			object.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree);
		}
		object.setGmpIncrementalTime(time);
		MarshallerImpl.getMarshaller().getGCEvent().triggerGC(object);
		
	}	
	
	/**
	 * Utility to obtain tracepoint parameters when the number is known
	 * @param tp - the TracePoint we are processing
	 * @param expectedNumberOfParams - the number of parameters the method expects to receive
	 * @return Object[] - the parameters of the TracePoint
	 */
	private Object[] getTracepointParameters(TracePoint tp, int expectedNumberOfParams) {
		Object[] params = tp.getParameters();
		if(params == null){ return null; }
		int paramLength = params.length;
		// A count mismatch logs a warning with the ID, component and both counts, and returns null
		// so the caller skips the trace point.
		if (paramLength != expectedNumberOfParams) {
			TRACE.log(Level.WARNING, Messages.getString("J9MMTraceParser.check.parameters"),  //$NON-NLS-1$
					new Object[] {tp.getID(), tp.getComponent(), paramLength, expectedNumberOfParams});
			return null;
		}
		return params;
	}
	
	/**
	 * Holds the heap readings taken at the start of a collection until the collection ends.
	 */
	private class HeapValueHolding {
		/**
		 * Stores start time, nursery free, nursery total and tenured free; the tenured total
		 * passed to the constructor is not kept.
		 */
		double timestamp = 0;
		Long newspaceFree = null;
		Long newspaceTotal = null;
		Long oldspaceFree = null;
		
		HeapValueHolding(double startTime, Long nsf, Long nst, Long osf, Long ost) {
			this.timestamp = startTime;
			this.newspaceFree = nsf;
			this.newspaceTotal = nst;
			this.oldspaceFree = osf;
		}
		
		/**
		 * Points use the collection start time. For gencon, nursery free is written only when the
		 * nursery total is positive, and flat free is the sum; for example, 64 MB plus 300 MB
		 * gives 364 MB. For other policies only the tenured free value is written, as flat free.
		 */
		void process(ThreadState ts, boolean isGencon) {
			if (isGencon) {
				// only process newspaceFree if it has a value
				if (newspaceTotal > 0) {
					util.addHeapDataPoint(ts, GCLabels.FREE_NURSERY_HEAP_BEFORE_GC, timestamp, newspaceFree);
				}
				util.addHeapDataPoint(ts, GCLabels.FREE_TENURED_HEAP_BEFORE_GC, timestamp, oldspaceFree);
				util.addHeapDataPoint(ts, GCLabels.FREE_FLAT_HEAP_BEFORE_GC, timestamp, newspaceFree + oldspaceFree);
			} else {
				util.addHeapDataPoint(ts, GCLabels.FREE_FLAT_HEAP_BEFORE_GC, timestamp, oldspaceFree);
			}
		}
		
	}
}
