/*
 * Converts J9 memory-management trace points into GC data points and per-collection GC events.
 * Start handlers bump the per-thread sequence number through GCModelUtil. They store their trace
 * point in the ThreadState, or store the before-GC heap values in a HeapValueHolding. The matching
 * end handlers subtract timestamps to get durations, flush the held values, add heap, reference
 * and timing points, and post a GCInternalObject, GenconInternalObject or BalancedInternalObject
 * to the marshaller's GC event handler. Instance fields carry state between calls: the current GC
 * reason, the gencon and realtime flags, the last mark, sweep and compact times, and reference
 * counts from the latest start. When an end arrives without its start, a lost-data message is
 * added to the GC data in place of a duration.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.j9;

import com.ibm.java.diagnostics.common.datamodel.data.ControllableData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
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

/**
 * Turns J9 memory management trace points into GC data and GC events.
 */
@SuppressWarnings("nls")
public class J9MMTraceParser {

	/**
	 * Prepended to the fractional digits in convertTwoLongsToDouble until they reach the padding
	 * width.
	 */
	private static final String ZERO = "0";
	/**
	 * Captures lazily the text between "-Xgcpolicy:" and the first "@@@" after it. For example,
	 * "-Xgcpolicy:gencon@@@-Xmx1g@@@" yields "gencon".
	 */
	private static final Pattern GCPOLICYMATCHER = Pattern.compile("-Xgcpolicy:(.*?)@@@");

	/**
	 * Policy names that are compared with the command-line policy and set as the GC mode on
	 * events. REALTIME is reported whenever the VM was detected as realtime.
	 */
	public static final String OPTTHRUPUT = "optthruput",
			OPTAVGPAUSE = "optavgpause", GENCON = "gencon", BALANCED = "balanced", REALTIME = "metronome";
	
	/**
	 * GC mode that calculateGCMode returns when neither the command line nor the VM level settles
	 * the policy.
	 */
	private static final String UNKNOWN = "unknown";
	private static final String DOT = ".";
	private static final String EMPTY_STRING = "";
	
	/**
	 * Receives lost-data messages at FINE level and parameter-count warnings.
	 */
	private static final Logger TRACE = LogFactory.getTrace(J9MMTraceParser.class); 
	private static final DataFactory factory = DataFactory.getFactory();
	
	/**
	 * Compared with the eight-digit build stamp that getDate extracts, so version strings with an
	 * older stamp are rejected.
	 */
	protected static final int JAVA6SR1_DATE = 20080401;

	/**
	 * A null version string is accepted. Otherwise the string must contain "1.6.0" and carry a
	 * stamp not below JAVA6SR1_DATE. A string with no stamp gets -1 from getDate and is rejected,
	 * and so is any string without that release text.
	 */
	public static boolean canParseThisVersion(String versionString) {
		if (versionString == null)
			return true;
		if (versionString.contains("1.6.0")) {
			if (getDate(versionString) >= JAVA6SR1_DATE)
				return true;
		}
		return false;
	}

	/**
	 * Created once in createJ9MMData. Every handler uses it to add points to the GC data, and it
	 * also keeps the per-thread sequence numbering.
	 */
	protected GCModelUtil util = null;

	/**
	 * Set by the first allocation-failure start and never cleared in this class. After that,
	 * global and local collection starts stop bumping the sequence number because handleAfStart
	 * has already done so.
	 */
	private boolean hasAfStartTrace = false;

	/**
	 * True from a system GC start until its end, or until a concurrent start clears it. While set,
	 * startGlobalCollection neither bumps the sequence nor switches to the quantum reason.
	 */
	protected boolean isSystemGC = false;

	/**
	 * True from the first synchronous GC start until endSynchGC, so consecutive synchronous starts
	 * share one sequence number.
	 */
	protected boolean isSynchGC = false;

	/**
	 * Set at construction when the VM checker or the root data reports a realtime VM. Realtime
	 * global collections then take the quantum reason, and endGlobalCollection adds no type,
	 * reason or event for them.
	 */
	protected boolean isVMRealtime = false;

	/**
	 * All setup happens here, so util and data exist before any handler runs.
	 */
	public J9MMTraceParser(DataBuilder parentData,
			OutputProperties properties,
			TraceMetaData meta) {
			createJ9MMData(parentData, properties, meta);
	}
	
	/** A marshalled DataBuilder for the GC data */
	private DataBuilder data;

	/**
	 * Sentinel for a count or time not yet captured in the current collection.
	 */
	private static final int UNSET = -1;

	/**
	 * Reference counts from the last before-collection reference point. The next after point
	 * consumes them to compute the number cleared and resets them.
	 */
	private long weakReferencesBefore = UNSET;
	private long softReferencesBefore = UNSET;
	private long phantomReferencesBefore = UNSET;
	/**
	 * Finalizer count captured by startGlobalCollection. endGlobalCollection uses it to work out
	 * how many finalizers were cleared.
	 */
	private long finalReferencesQueued = UNSET;
	/**
	 * Durations of the last mark, sweep and compact phases in milliseconds, truncated to long.
	 * They are copied onto the next global collection event and reset to UNSET there.
	 */
	private long markTime = UNSET;
	private long sweepTime = UNSET;
	private long compactTime = UNSET;

	/**
	 * Running total of the drops in the weak-reference queue count between successive local
	 * collection starts.
	 */
	private long localWeakReferencesCleared = 0;
	/**
	 * Queue counts from local collection starts. The soft, phantom and final fields keep the
	 * highest value seen; they start at UNSET so the first real value replaces them.
	 */
	private long localWeakReferencesQueued = UNSET;
	private long localSoftReferencesQueued = UNSET;
	private long localPhantomReferencesQueued = UNSET;
	private long localFinalReferencesQueued = UNSET;

	/**
	 * Number of GMP increments started since the last GMP cycle end that had a recorded start.
	 */
	private long gmpIncrementCount = 0;
	/**
	 * Makes createJ9MMData run its setup only once for this parser.
	 */
	private boolean initialized = false;
	
	/**
	 * Chooses between nursery/tenured labels and flat-heap labels, and between the event types. It
	 * is set at construction from the command line or the VM level, and any local collection start
	 * forces it on.
	 */
	protected boolean isGencon = false;

	/**
	 * Eight digits shaped as a four-digit year, a month starting with 0 or 1 and a day starting
	 * with 0 to 3.
	 */
	private static final String DATE_REG_EX = "\\d\\d\\d\\d[01]\\d[0123]\\d";
	private static final Pattern DATE_REG_EX_COMP = Pattern.compile(DATE_REG_EX);
	/**
	 * Reason attached to the next GC type record and event. Start handlers overwrite it, and it
	 * keeps its last value through collections whose start sets nothing.
	 */
	private int currentReason = GCReasons.AF_INT;
	/**
	 * Realtime detection comes first, and only non-realtime VMs go on to look for gencon. The
	 * gencon check reads the command-line policy first; only when no -Xgcpolicy option is present
	 * does it fall back to the VM level from the environment. All detection is skipped when the
	 * trace metadata has no VM version.
	 */
	private synchronized void createJ9MMData(DataBuilder parentData,
			OutputProperties properties,
			TraceMetaData meta){
		
		if (!initialized) {
			initialized = true;
			if (meta.getVMVersion() != null) {
				VMLevelChecker checker = new VMLevelChecker(meta.getVMVersion());

				JVMDataImpl rootData = (JVMDataImpl) parentData.findRootData();
				if (checker.isVMRealtime() || rootData.isRealtimeVM() || rootData.isSoftRealtimeVM()) {
					isVMRealtime = true;
				} else {
					// The command line is only read when the environment entry is an
					// EnvironmentData holding string data under the command-line label.
					Data environmentData = parentData.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
					if (environmentData instanceof EnvironmentData) {
						Data commandLineData = environmentData.getData(EnvironmentLabels.COMMAND_LINE);
						if (commandLineData instanceof StringData) {
							String commandLine = ((StringData)commandLineData).getValue();
							if (commandLine != null) {
								Matcher policyMatcher = GCPOLICYMATCHER.matcher(commandLine);
								if (policyMatcher.find()){
									String mode = policyMatcher.group(1);
									// Only the gencon policy sets a flag here. Any other policy
									// name leaves isGencon false and also skips the VM-level
									// fallback.
									if (mode.equals(GENCON)){
										isGencon = true;
									}
								} else {
									EnvironmentData environment = (EnvironmentData)environmentData;
									VMLevelChecker vmLevelCheck = environment.getVMLevelChecker();

									if (vmLevelCheck!=null) {
										String vmVersion = vmLevelCheck.getVMVersion();
										if (vmVersion.equals("2.6")) {
											isGencon = true;
										} 
									} 
								}
							}
						}
					} 
				}
			}
		
			// An existing GCDataImpl is kept and new points are added to it. Any other object
			// under the label is removed and replaced.
			data = parentData.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
			if (!(data instanceof GCDataImpl)) {
				if (data != null) {
					//Data was present, but was of the wrong format. Clear existing postprocessed data so that it's in a consistent state. 
					parentData.removeData(JVMLabels.GARBAGE_COLLECTION);
					if (TRACE.isLoggable(Level.FINE)) {
						TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data."); 
					}
					
				} 
				//Either way, assign data a new empty GCDataImpl value.
				data = new GCDataImpl();

		        // The new data takes its enabled flag from the gc_subsystem entry when that entry
		        // is ControllableData; otherwise it keeps its default.
		        DataBuilder subsystemControlData = parentData.getData("gc_subsystem");
		        if (subsystemControlData instanceof ControllableData) {
		            ControllableData controlData = (ControllableData)subsystemControlData;
		            data.setEnabled(controlData.isEnabled());
		        } 

		        parentData.addData(data);
			} 
			// util wraps whichever data object was kept or created above, so every later point
			// lands in it.
			util = new GCModelUtil(data, properties, meta, parentData);
		}
	}

	/**
	 * HeapValueHolding objects are intended to take the place of oldspaceHolding or concurrentHeapValueCache in
	 * events which may seem to contain before GC heap details but in fact the before GC values are just the values
	 * at the end of the preceding GC.
	 * 
	 * The HeapValueHolding object will be set when a before GC are detected, but only added to the model
	 * when the current GC is completed
	 *
	 */
	
	HeapValueHolding concurrentHeapValueCache = null; 
	/**
	 * Opens a concurrent cycle. The sequence number is bumped even when the trace point has no
	 * parameters. Parameters 0 to 3 go into the cache in HeapValueHolding's constructor order, 4
	 * and 5 are the LOA values, and 10 is the cards cleaned. The cached values wait for
	 * endConcurrentCollection.
	 */
	void handleConcurrentStart(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);

		isSystemGC = false;
		util.incrementSequenceNumber(state);
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		addBeforeLOAPoints(state, timestamp, tracePoint, (Long) parameters[4], (Long) parameters[5]);
		concurrentHeapValueCache = new HeapValueHolding(timestamp, (Long)parameters[0],(Long)parameters[1],(Long)parameters[2],(Long)parameters[3]);
		util.addNumberDataPoint(state, GCLabels.CARDS_CLEANED, timestamp, (Long) parameters[10]);
		currentReason = GCReasons.CON_INT;
	}

	/**
	 * Stores the compact reason text from the first parameter for handleCompactEnd to attach to
	 * the bytes moved.
	 */
	void handleCompactStart(ThreadState state, TracePoint tracePoint) {
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		state.compactReasonString = (String) parameters[0];
	}

	/**
	 * A point is added only when a reason was stored. Parameter 0 is the bytes moved, tagged with
	 * that reason. The reason is then reset to the empty constant, so a later end with no new
	 * start adds nothing.
	 */
	void handleCompactEnd(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		if (state.compactReasonString != EMPTY_STRING) {
			Object[] parameters = tracePoint.getParameters();
			if (parameters == null) {
				return;
			}
			long bytesMoved = (Long) parameters[0];
			util.addHeapDataPoint(state, GCLabels.AMOUNT_COMPACTED, timestamp, bytesMoved, state.compactReasonString);
		}
		state.compactReasonString = EMPTY_STRING;
	}

	/**
	 * Keeps the start trace point so the end handler can measure the unloading time.
	 */
	void handleClassUnloadingStart(ThreadState state, TracePoint tracePoint) {
		state.classUnloadingStartTime = tracePoint;
	}

	void handleClassUnloadingEnd(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);

		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		
		// The duration is the end time minus the start time: a start at 100.0 ms and an end at
		// 103.5 ms give 3.5 ms, recorded under both unloading labels. Clearing the start stops a
		// repeated end from adding a second duration.
		if (state.classUnloadingStartTime != null) {
			double time = timestamp
					- TraceAxisUtil.getTimestampMS(state.classUnloadingStartTime, meta);
			util.addNativeTimeDataPoint(state, GCLabels.CLASSLOADER_UNLOADING_TIME, timestamp, time);
			util.addNativeTimeDataPoint(state, GCLabels.CLASS_UNLOADING_TIME, timestamp,time);
			state.classUnloadingStartTime = null;

		}
		
		// Parameter 1 is the number of classes and parameter 0 the number of class loaders. Both
		// are added even when no start was seen.
		util.addNumberDataPoint(state, GCLabels.CLASSES_UNLOADED, timestamp, (Long) parameters[1]);
		util.addNumberDataPoint(state, GCLabels.CLASSLOADERS_UNLOADED, timestamp, (Long) parameters[0]);

	}

	/**
	 * Records the exclusive access time carried by the trace point as two whole and fractional parts.
	 */
	void handleExclusiveAccess(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {

		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		Object[] parms = tracePoint.getParameters();
		if (parms == null) {
			return;
		}			
		// Parameters 0 and 1 become the whole and fractional digits, with the fraction padded to
		// three places. For example, 12 and 5 give 12.005.
		double exclusiveAccessMs = convertTwoLongsToDouble(parms, 0,1,3);

		util.addTimeDataPoint(state, GCLabels.EXCLUSIVE_ACCESS_TIMES, timestamp, exclusiveAccessMs);

	}

	/**
	 * Before-GC heap values from a system GC start, held until endSystemGC adds them.
	 */
	HeapValueHolding sysGcHolding = null;
	/**
	 * The sequence, the system flag and the reason are set for any trace ID. An ID 131 point
	 * without parameters returns before the reason is set.
	 */
	void startSystemGC(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		util.incrementSequenceNumber(state);
		isSystemGC = true;
		double started = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		//only trace point 131 carries the heap values before the collection
		if (tracePoint.getID() == 131){
			Object[] parameters = tracePoint.getParameters();
			if (parameters == null) return;
			sysGcHolding = new HeapValueHolding(started,(Long)parameters[0],(Long)parameters[1],(Long)parameters[2],(Long)parameters[3]);
			addBeforeLOAPoints(state, started, tracePoint, (Long) parameters[4], (Long) parameters[5]);
		}
		currentReason = GCReasons.SYS_INT;
	}

	/**
	 * Held before values are added first, even when this end has no parameters. Under gencon,
	 * parameter 0 is free nursery and parameters 2 and 3 are tenured free and size; otherwise 2
	 * and 3 are flat free and size.
	 */
	void endSystemGC(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		double ended = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		if (sysGcHolding!=null) {
			sysGcHolding.process(state, isGencon);
			sysGcHolding = null;
		}
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		
		if (isGencon) {
			util.addHeapDataPoint(state, GCLabels.FREE_TENURED_HEAP_AFTER_ALL_GCS, ended, (Long) parameters[2]);
			util.addHeapDataPoint(state, GCLabels.TENURED_SIZE_AFTER_ALL_GCS, ended, (Long) parameters[3]);
			long usedNurseryValue = (Long) parameters[0];
			addAfterAllNurseryPoints(state, ended, usedNurseryValue);

		} else {
			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, ended, (Long) parameters[2]); 
			util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE_AFTER_ALL_GCS, ended, (Long) parameters[3]);
		}
		
		
		// Live heap is parameter 3 minus parameter 2 under either policy: a size of 1000 and 400
		// free give 600.
		long flatHeapUsedAfterGC = (Long) parameters[3] - (Long) parameters[2];
		util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, ended, flatHeapUsedAfterGC);
		// The global collection start is cleared, so a later global end cannot measure a pause
		// from it and reports lost data instead.
		state.flushStarts();
		state.collectionStarted = null;

		isSystemGC = false;

	}

	/**
	 * Start of a synchronous collection; the reason code in the first parameter sets the current GC reason.
	 */
	void startSynchGC(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {

		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		
		// Only the first start of a run bumps the sequence number, because isSynchGC stays true
		// until endSynchGC.
		if (!isSynchGC) {
			util.incrementSequenceNumber(state);
		}
		TraceAxisUtil.getTimestampMS(tracePoint, meta);

		isSynchGC = true;
		long reasonCode = (Long) parameters[0];
		// Reason code 3 maps to the synchronous reason and 4 to the system reason. Any other code
		// keeps whatever reason was already set.
		switch((int)reasonCode) {
		case 3:
			currentReason = GCReasons.SYNCH_INT; 
			break;
		case 4:
			currentReason = GCReasons.SYS_INT;
			break;
		default:
			break;
		}
	}

	/**
	 * Only clears the flag, so the next synchronous start takes a new sequence number.
	 */
	void endSynchGC(ThreadState state, TracePoint tracePoint) {
		isSynchGC = false;
	}

	
	/**
	 * Returns before bumping the sequence when parameters are missing. Parameter 12 is cards
	 * cleaned, 9 is cards traced, and 4 is the free heap before GC, which is added only for
	 * non-gencon policies.
	 */
	void startConcurrentCollection(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {

		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);

		isSystemGC = false;
		util.incrementSequenceNumber(state);
		
		util.addNumberDataPoint(state, GCLabels.CARDS_CLEANED, timestamp, (Long) parameters[12]);
		util.addNumberDataPoint(state, GCLabels.CARDS_TRACED, timestamp, (Long) parameters[9]);
		
		if (!isGencon) {
			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_BEFORE_GC, timestamp, (Long) parameters[4]);	
		}
		currentReason = GCReasons.CON_INT;
	}

	/**
	 * When concurrent garbage collection ends, record the cached before values and the free heap afterwards. 
	 */
	void endConcurrentCollection(ThreadState state, TracePoint tracePoint, TraceMetaData meta){

		double ended = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		Object[] params = tracePoint.getParameters();
		if (params == null) { 
			return; 
		}
		// Cached before values from handleConcurrentStart are added here, stamped with the start
		// time. Unlike endSystemGC, this only happens when the end carries parameters.
		if (concurrentHeapValueCache!=null) {
			concurrentHeapValueCache.process(state, isGencon);
			concurrentHeapValueCache = null;
		}
		

		// Parameter 2 is the free flat heap, or the free tenured heap under gencon. Parameter 0 is
		// the free nursery.
		if (!isGencon) {
			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, ended, (Long)params[2]);	
		} else {
			addAfterAllNurseryPoints(state, ended, (Long)params[0]);
			util.addHeapDataPoint(state, GCLabels.FREE_TENURED_HEAP_AFTER_ALL_GCS, ended, (Long)params[2]);	
		}
	}
	
	/**
	 * Keeps the start timestamp and three of the four heap values it is given; the fourth
	 * constructor argument is not stored.
	 */
	private class HeapValueHolding {
		double timestamp = 0.0;
		Long newspaceFree = null;
		Long newspaceTotal = null;
		Long oldspaceFree = null;
		HeapValueHolding(double timestamp, Long newFree, Long newSize, Long oldFree, Long oldSize) {
			this.timestamp = timestamp;
			newspaceFree = newFree;
			newspaceTotal = newSize;
			oldspaceFree = oldFree;
		}
		
		/** Add before GC heap usage values to the model */
		void process(ThreadState state, boolean generational) {
			// For a generational heap, free nursery is added only when the nursery size is above
			// zero. Free tenured and their sum follow, so 100 free nursery and 300 free tenured
			// give 400 flat. For a flat heap, only the third constructor value is added.
			if (generational) {
				if (newspaceTotal > 0) {
					util.addHeapDataPoint(state, GCLabels.FREE_NURSERY_HEAP_BEFORE_GC, timestamp, newspaceFree);
				}
				util.addHeapDataPoint(state, GCLabels.FREE_TENURED_HEAP_BEFORE_GC, timestamp, oldspaceFree);
				util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_BEFORE_GC, timestamp, (newspaceFree+oldspaceFree));
			} else {
				util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_BEFORE_GC, timestamp, oldspaceFree);
			}
		}
	}
	
	/**
	 * Before values from the latest allocation-failure start. handleAfEnd adds them and clears the
	 * field. Global, local and balanced end handlers also read them as before-GC sizes while the
	 * field is set.
	 */
	private HeapValueHolding oldspaceHolding = null;
	/**
	 * hasAfStartTrace and the sequence bump happen before the parameter check. Parameter 6 is the
	 * minimum number of bytes requested.
	 */
	void handleAfStart(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		
		double started = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		hasAfStartTrace = true;
		util.incrementSequenceNumber(state);

		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) { return; }
		oldspaceHolding = new HeapValueHolding(started, (Long)parameters[0], (Long)parameters[1], (Long)parameters[2], (Long)parameters[3]);
		addBeforeLOAPoints(state, started, tracePoint, (Long) parameters[4], (Long) parameters[5]);
		long requestedBytes = (Long) parameters[6];
		util.addByteDataPoint(state, GCLabels.MINIMUM_REQUESTED_BYTES, started, requestedBytes);
		currentReason = GCReasons.AF_INT;
	}

	/**
	 * Same layout as endSystemGC: held before values first, then after-all points, then live heap
	 * as parameter 3 minus parameter 2.
	 */
	void handleAfEnd(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		double ended = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		if (oldspaceHolding!=null) {
			oldspaceHolding.process(state, isGencon);
			oldspaceHolding = null;
		}

		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		
		if (isGencon) {
			util.addHeapDataPoint(state, GCLabels.FREE_TENURED_HEAP_AFTER_ALL_GCS, ended, (Long) parameters[2]);
			util.addHeapDataPoint(state, GCLabels.TENURED_SIZE_AFTER_ALL_GCS, ended, (Long) parameters[3]);
			long usedNurseryValue = (Long) parameters[0];
			addAfterAllNurseryPoints(state, ended, usedNurseryValue);

		} else {
			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, ended, (Long) parameters[2]); 
			util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE_AFTER_ALL_GCS, ended, (Long) parameters[3]);
		}
		long flatHeapUsedAfterGC = (Long) parameters[3] - (Long) parameters[2];
		util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, ended, flatHeapUsedAfterGC);

	}

	/**
	 * Before and after reference points share the same layout: weak at 0, soft at 1 and phantom at
	 * 2.
	 */
	void handleReferenceCountAtStart(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		parseReferenceInfo(state, tracePoint, 0, 1, 2, false, meta);
	}

	void handleReferenceCountAtEnd(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		parseReferenceInfo(state, tracePoint, 0, 1, 2, true, meta);
	}

	/**
	 * Records the weak, soft and phantom reference counts before or after a collection and, after one,
	 * the number cleared since the matching before values.
	 */
	void parseReferenceInfo(ThreadState state, TracePoint tracePoint, int weakIndex, int softIndex, int phantIndex,
			boolean after, TraceMetaData meta) {

		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);

		long weakReferences = (Long) parameters[weakIndex];
		TwoDimensionalDataBuilder weakCleared = null;
		long softReferences = (Long) parameters[softIndex];
		TwoDimensionalDataBuilder softCleared = null;
		long phantomReferences = (Long) parameters[phantIndex];
		TwoDimensionalDataBuilder phantomCleared = null;
		// After values are added as points. The cleared series are looked up so that a cleared
		// value is only added when its series exists.
		if (after) {
			util.addNumberDataPoint(state, GCLabels.WEAK_REFERENCES_AFTER, timestamp, weakReferences);
			weakCleared = util.getNumberTwoDimensionalData(GCLabels.SOFT_REFERENCES_CLEARED);
			util.addNumberDataPoint(state, GCLabels.SOFT_REFERENCES_AFTER, timestamp, softReferences);
			softCleared = util.getNumberTwoDimensionalData(GCLabels.SOFT_REFERENCES_CLEARED);
			util.addNumberDataPoint(state, GCLabels.PHANTOM_REFERENCES_AFTER, timestamp, phantomReferences);
			phantomCleared = util.getNumberTwoDimensionalData(GCLabels.PHANTOM_REFERENCES_CLEARED);

		} else {
			util.addNumberDataPoint(state, GCLabels.WEAK_REFERENCES_BEFORE, timestamp, weakReferences);
			util.addNumberDataPoint(state, GCLabels.SOFT_REFERENCES_BEFORE, timestamp, softReferences);
			util.addNumberDataPoint(state, GCLabels.PHANTOM_REFERENCES_BEFORE, timestamp, phantomReferences);
		}

		// Cleared is the before count minus the after count: 100 weak before and 60 after give 40.
		// Each before value is consumed once, so an after point with no new before point adds no
		// cleared value.
		if (after) {
			if (weakReferencesBefore != UNSET
					&& weakCleared != null) {
					util.addNumberDataPoint(state, GCLabels.WEAK_REFERENCES_CLEARED, timestamp, weakReferencesBefore - weakReferences);
					weakReferencesBefore = UNSET;
			}
			if (softReferencesBefore != UNSET
					&& softCleared != null) {
					util.addNumberDataPoint(state, GCLabels.SOFT_REFERENCES_CLEARED, timestamp, softReferencesBefore - softReferences);
					softReferencesBefore = UNSET;
			}
			if (phantomReferencesBefore != UNSET
					&& phantomCleared != null) {
					util.addNumberDataPoint(state, GCLabels.PHANTOM_REFERENCES_CLEARED, timestamp, phantomReferencesBefore - phantomReferences);
					phantomReferencesBefore = UNSET;
			}

		} else {
			// A later before point overwrites any values that were never consumed.
			weakReferencesBefore = weakReferences;
			softReferencesBefore = softReferences;
			phantomReferencesBefore = phantomReferences;
		}
	}

	/**
	 * Start of a global garbage collection: records the finalizers queued and the GC number.
	 */
	void startGlobalCollection(ThreadState state, TracePoint tracePoint, int finalizersIndex, int globalCountIndex, int scavengeCountIndex, TraceMetaData meta) {
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		// The start is stored so endGlobalCollection can compute the pause.
		state.flushStarts();
		state.collectionStarted = tracePoint;
		// The sequence is bumped only when no earlier start handler did it. That never happens
		// after any allocation-failure start, nor inside a synchronous or system GC.
		if (!hasAfStartTrace && !isSynchGC && !isSystemGC) {
			util.incrementSequenceNumber(state);
		}
		
		// A negative index means this trace point carries no finalizer count, and the previously
		// captured count stays.
		if (finalizersIndex >= 0) {
			finalReferencesQueued = (Long) parameters[finalizersIndex];
			util.addNumberDataPoint(state, GCLabels.FINAL_REFERENCES_QUEUED, timestamp, finalReferencesQueued);
		}
		long gcNumber = (Long) parameters[globalCountIndex];
		util.addNumberDataPoint(state, GCLabels.GC_NUMBER_TUPLE, timestamp, gcNumber);		

		// A realtime VM's global collection outside a synchronous or system GC takes the quantum
		// reason.
		if (isVMRealtime && !isSynchGC && !isSystemGC) {
			currentReason = GCReasons.QUANTUM_INT;
		}
	}

	/**
	 * End of a global garbage collection: records the heap values after the collection, the pause time
	 * and the resulting GC event.
	 */
	void endGlobalCollection(ThreadState state, TracePoint tracePoint, int finalizersIndex,
			int newspaceIndex1, int newspaceIndex2, int oldspaceIndex1, int oldspaceIndex2, int loaIndex1, int loaIndex2, TraceMetaData meta) {
		// Gives this end a sequence number when no start has assigned one.
		checkSequenceNumber(state);
		double ended = TraceAxisUtil.getTimestampMS(tracePoint, meta);		
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		
		long finalReferencesCleared = UNSET;
		// Runs only when a finalizer count was captured at the start and this point carries one.
		// Cleared is the larger of that count and the highest local phantom count, minus the count
		// now: 50 queued and 20 remaining give 30. The capture is then reset, so the next end
		// needs a new start.
		if ((finalReferencesQueued != -1) && (finalizersIndex >= 0)) {
			
			long finalReferences = (Long) parameters[finalizersIndex];
			long queued = Math.max(finalReferencesQueued, localPhantomReferencesQueued);

			finalReferencesCleared = queued - finalReferences;
			util.addNumberDataPoint(state, GCLabels.FINAL_REFERENCES_CLEARED, ended, finalReferencesCleared);
			finalReferencesQueued = UNSET;
		}
		
	
		// Oldspace indices give free and total size. Under gencon these are tenured values, and
		// the nursery values are read and summed with them: 300 + 100 free gives 400 flat free.
		long freeHeapValue = (Long) parameters[oldspaceIndex1];
		long heapSizeValue = (Long) parameters[oldspaceIndex2];
		long nurserySizeValue = 0;
		long freeNurseryValue = 0;
		if (isGencon) {
			util.addHeapDataPoint(state, GCLabels.FREE_TENURED_HEAP_AFTER_GC, ended, freeHeapValue);
			util.addHeapDataPoint(state, GCLabels.TENURED_SIZE, ended, heapSizeValue);
			
			freeNurseryValue = (Long) parameters[newspaceIndex1];
			nurserySizeValue = (Long) parameters[newspaceIndex2];

			addAfterNurseryPoints(state, ended, freeNurseryValue, nurserySizeValue); 

			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_GC, ended, (freeHeapValue + freeNurseryValue));
			util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, ended, (heapSizeValue + nurserySizeValue));
			long tenuredHeapUsedAfterGC = (heapSizeValue - freeHeapValue);
			util.addHeapDataPoint(state, GCLabels.LIVE_TENURED_HEAP_AFTER_GC, ended, tenuredHeapUsedAfterGC);

	
		} else {
			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_GC, ended, freeHeapValue);	
			util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, ended, heapSizeValue);

			long flatHeapUsedAfterGC = (heapSizeValue - freeHeapValue);
			util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, ended, flatHeapUsedAfterGC);
			
		}
		// -1 reaches the event as the LOA free and size when this trace point carries no LOA
		// values.
		long loaFree = -1;
		long loaSize = -1;
		if ((loaIndex1 != -1) && (loaIndex2 != -2)) {
			loaFree = (Long) parameters[loaIndex1];
			loaSize = (Long) parameters[loaIndex2];	
			addAfterLOAPoints(state, ended, tracePoint,loaFree,loaSize);
		}

		// Fetched first so a missing start can be reported under the pause-time label.
		TwoDimensionalDataBuilder twoDimensionalData = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);

		double time = 0d;
		// Pause is the end time minus the start time. Without a start, the time stays 0 for the
		// event and a lost-data message is added.
		if (state.collectionStarted != null) {
			time = ended - TraceAxisUtil.getTimestampMS(state.collectionStarted, meta);
			util.addNativeTimeDataPoint(state, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, ended, time);
			state.flushStarts();
			state.collectionStarted = null;
		} else {
			handleLostData(ended, twoDimensionalData);
		}

		// Realtime VMs add no type, reason or event here and keep their phase times.
		if (!isVMRealtime) {

			util.addScopeDataPoint(state, GCLabels.GC_TYPE_RECORD, ended, GCType.GLOBAL_INT);
			util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, ended, currentReason);
	
		
			// Gencon event totals are nursery plus tenured. Before-GC values come from
			// oldspaceHolding only while an allocation-failure start is still held.
			if (isGencon) {

				GenconInternalObject gc = new GenconInternalObject (heapSizeValue + nurserySizeValue, freeHeapValue + freeNurseryValue, time, (long)ended);
				gc.setReason(GCReasons.intToDisplayName(currentReason));
				gc.setType(GCType.intToDisplayName(GCType.GLOBAL_INT));
				gc.setFreeTenuredSize(freeHeapValue);
				gc.setTenuredSize(heapSizeValue);
				gc.setFreeNurserySize(freeNurseryValue);
				gc.setNurserySize(nurserySizeValue);
				gc.setFinalReferencesCleared(finalReferencesCleared);
				gc.setLoaSize(loaSize);
				gc.setLoaFreeSize(loaFree);
				gc.setMarkTime(markTime);
				gc.setSweepTime(sweepTime);
				gc.setCompactTime(compactTime);
				gc.setGCMode(GENCON);
				if(oldspaceHolding != null){
					gc.setFreeTenuredSizeBeforeGC(oldspaceHolding.oldspaceFree);
					gc.setFreeNurserySizeBeforeGC(oldspaceHolding.newspaceFree);
					gc.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree + oldspaceHolding.newspaceFree);
				}
				
				MarshallerImpl.getMarshaller().getGCEventHandler().addEvent(gc);
				
			} else  {

				// Outside gencon the nursery values stay 0, so the totals are the flat free and
				// size.
				GCInternalObject gc = new GCInternalObject(heapSizeValue + nurserySizeValue, freeHeapValue + freeNurseryValue, time, (long)ended);
				gc.setReason(GCReasons.intToDisplayName(currentReason));
				gc.setGCMode(calculateGCMode());
				gc.setType(GCType.intToDisplayName(GCType.GLOBAL_INT));
				gc.setFinalReferencesCleared(finalReferencesCleared);
				gc.setLoaSize(loaSize);
				gc.setLoaFreeSize(loaFree);
				gc.setMarkTime(markTime);
				gc.setSweepTime(sweepTime);
				gc.setCompactTime(compactTime);
				if(oldspaceHolding != null){
					gc.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree);
				}

				MarshallerImpl.getMarshaller().getGCEventHandler().addEvent(gc);

			}

			// Reset so the next event carries no phase times from this collection.
			markTime = UNSET;
			sweepTime = UNSET;
			compactTime = UNSET;
		}

		
	}


	/** Works out the GC policy from the command line, or from the VM level when no policy was given. */
	private String calculateGCMode(){
		// The environment comes from the marshaller's root data, not from the parent data given at
		// construction.
		Data rootData = MarshallerImpl.getMarshaller().getData(null);
		Data environmentData = ((JVMDataImpl)rootData).getEnvironmentData();
		String vmVersion = null, commandLine = null, mode = UNKNOWN;

		if(environmentData != null){
			EnvironmentData environment = (EnvironmentData)environmentData;
			VMLevelChecker checker = environment.getVMLevelChecker();
			if (checker != null) {
				vmVersion = checker.getVMVersion();
				Data commandLineData = environmentData.getData(EnvironmentLabels.COMMAND_LINE);
				if (commandLineData instanceof StringData) {
					commandLine = ((StringData)commandLineData).getValue();
				}
				// Realtime wins. Otherwise the command-line policy is returned verbatim. Without
				// one, VM levels 2.3 and 2.4 give optthruput, 2.6 and 2.8 give gencon, and any
				// other level gives unknown. With no command line, the result is unknown even when
				// the VM level is known.
				if(vmVersion != null){
					if (isVMRealtime) {
						mode = REALTIME;
					} else {
						if (commandLine!=null) {
							Matcher policyMatcher = GCPOLICYMATCHER.matcher(commandLine);
							if (policyMatcher.find()) {
								mode = policyMatcher.group(1);
							} else {
								if (vmVersion.equals("2.4") || vmVersion.equals("2.3")) {
									mode = OPTTHRUPUT;
								} else if (vmVersion.equals("2.6") || vmVersion.equals("2.8")) {
									mode = GENCON;
								}
							}
						}
					}
				}
			}
		}
		return mode;
	}
	
	/**
	 * Handles ends that carry only flat free and size: no nursery, LOA or finalizer values. Unlike
	 * endGlobalCollection, it adds the type, reason and event even on realtime VMs. The gencon
	 * event here is built from the flat values.
	 */
	void endNewFormatGlobalCollection(ThreadState state, TracePoint tracePoint, int oldspaceIndex1, int oldspaceIndex2, TraceMetaData meta){
		checkSequenceNumber(state);
		double ended = TraceAxisUtil.getTimestampMS(tracePoint, meta);		
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
			
		long freeHeapValue = (Long) parameters[oldspaceIndex1];
		long heapSizeValue = (Long) parameters[oldspaceIndex2];
		long flatHeapUsedAfterGC = (heapSizeValue - freeHeapValue);
		
		util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_GC, ended, freeHeapValue);	
		util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, ended, heapSizeValue);
		util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, ended, flatHeapUsedAfterGC);

		TwoDimensionalDataBuilder twoDimensionalData = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);

		double time = 0d;
		if (state.collectionStarted != null) {
			time = ended - TraceAxisUtil.getTimestampMS(state.collectionStarted, meta);
			util.addNativeTimeDataPoint(state, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, ended, time);
			state.flushStarts();
			state.collectionStarted = null;
		} else {
			handleLostData(ended, twoDimensionalData);
		}

		util.addScopeDataPoint(state, GCLabels.GC_TYPE_RECORD, ended, GCType.GLOBAL_INT);
		util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, ended, currentReason);

		if (isGencon) {
			GenconInternalObject gc = new GenconInternalObject(heapSizeValue, freeHeapValue, time, (long)ended);
			gc.setReason(GCReasons.intToDisplayName(currentReason));
			gc.setGCMode(GENCON);
			gc.setType(GCType.intToDisplayName(GCType.GLOBAL_INT));
			gc.setMarkTime(markTime);
			gc.setSweepTime(sweepTime);
			gc.setCompactTime(compactTime);
			if(oldspaceHolding != null){
				gc.setFreeTenuredSizeBeforeGC(oldspaceHolding.oldspaceFree);
				gc.setFreeNurserySizeBeforeGC(oldspaceHolding.newspaceFree);
				gc.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree + oldspaceHolding.newspaceFree);
			}
			MarshallerImpl.getMarshaller().getGCEventHandler().addEvent(gc);
		
		} else  {

			GCInternalObject gc = new GCInternalObject(heapSizeValue, freeHeapValue, time, (long)ended);
			gc.setReason(GCReasons.intToDisplayName(currentReason));
			gc.setGCMode(calculateGCMode());
			gc.setType(GCType.intToDisplayName(GCType.GLOBAL_INT));
			gc.setMarkTime(markTime);
			gc.setSweepTime(sweepTime);
			gc.setCompactTime(compactTime);
			if(oldspaceHolding != null){
				gc.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree);
			}

			MarshallerImpl.getMarshaller().getGCEventHandler().addEvent(gc);
		}

		markTime = UNSET;
		sweepTime = UNSET;
		compactTime = UNSET;
	}

	/**
	 * Live nursery is size minus free: a 256 size with 56 free gives 200.
	 */
	void addAfterNurseryPoints(ThreadState state, double ended, long freeHeapValue, long heapSizeValue) {
		util.addHeapDataPoint(state, GCLabels.FREE_NURSERY_HEAP_AFTER_GC, ended, freeHeapValue);
		util.addHeapDataPoint(state, GCLabels.NURSERY_SIZE, ended, heapSizeValue);
		long nurseryHeapUsedAfterGC = (heapSizeValue - freeHeapValue);
		util.addHeapDataPoint(state, GCLabels.LIVE_NURSERY_HEAP_AFTER_GC, ended, nurseryHeapUsedAfterGC);

	}
	
	/**
	 * Adds only free nursery, because the after-all trace points give no nursery size here.
	 */
	void addAfterAllNurseryPoints(ThreadState state, double ended, long freeHeapValue) {
		util.addHeapDataPoint(state, GCLabels.FREE_NURSERY_HEAP_AFTER_ALL_GCS, ended, freeHeapValue);
				
	}

	/**
	 * Free and total LOA after the collection, stamped with the end time.
	 */
	void addAfterLOAPoints(ThreadState state, double ended, TracePoint tracePoint,Long freeLOAValue, Long loaSizeValue) {
		    util.addHeapDataPoint(state, GCLabels.FREE_LOA_AFTER_GC, ended, freeLOAValue);
			util.addHeapDataPoint(state, GCLabels.TOTAL_LOA, ended, loaSizeValue);
	}

	/**
	 * Only the free LOA is added; the size argument is not used.
	 */
	void addBeforeLOAPoints(ThreadState state, double started, TracePoint tracePoint,Long freeLOAValue, Long loaSizeValue) {
			util.addHeapDataPoint(state, GCLabels.FREE_LOA_BEFORE_GC, started, freeLOAValue);
	}

	/**
	 * Called for the global completion trace point and adds nothing.
	 */
	void completeGlobalCollection(ThreadState state, TracePoint tracePoint) {
		//do nothing
	
	}

	/**
	 * Start of a local (nursery) collection.
	 */
	void startLocalCollection(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {

		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
			
		// Any local collection means a generational heap, so later handlers switch to
		// nursery/tenured labels even if construction did not detect gencon.
		isGencon = true;
		state.localCollectionStarted = tracePoint;

		// The sequence is bumped only until the first allocation-failure start, which does the
		// bump itself from then on.
		if (!hasAfStartTrace) {
			util.incrementSequenceNumber(state);
		}
		// Adds the drop in the weak queue count since the last local start. On the first call the
		// previous value is UNSET (-1), so nothing is added. Going from 10 to 4 adds 6, and a rise
		// adds nothing.
		localWeakReferencesCleared += Math.max(0, localWeakReferencesQueued- (Long) parameters[2]);
		localWeakReferencesQueued = (Long) parameters[2];
		// Soft, phantom and final keep the highest count seen. The phantom maximum also feeds the
		// finalizer cleared count in endGlobalCollection.
		localSoftReferencesQueued = Math.max(localSoftReferencesQueued, (Long) parameters[3]);
		localPhantomReferencesQueued = Math.max(localPhantomReferencesQueued, (Long) parameters[4]);
		localFinalReferencesQueued = Math.max(localFinalReferencesQueued, (Long) parameters[5]);
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		// Parameter 0 is the GC number.
		long gcNumber = (Long) parameters[0];
		util.addNumberDataPoint(state, GCLabels.GC_NUMBER_TUPLE, timestamp, gcNumber);		
	}

	/**
	 * End of a local (nursery) collection.
	 */
	void endLocalCollection(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		checkSequenceNumber(state);
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		double time = 0d;
		TwoDimensionalDataBuilder twoDimensionalData = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);

		// The pause is computed before the parameter check, so it is recorded even when the end
		// carries no parameters.
		if (state.localCollectionStarted != null) {
			time = timestamp - TraceAxisUtil.getTimestampMS(state.localCollectionStarted, meta);
			util.addNativeTimeDataPoint(state, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, timestamp, time);
			state.localCollectionStarted = null;
		} else {
			handleLostData(timestamp, twoDimensionalData);
		}
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		
		// Parameters 9 and 10 are nursery free and size, 11 and 12 tenured free and size, 13 and
		// 14 LOA, 7 and 8 objects and bytes flipped, and 15 the tenure age.
		long freeNurseryHeapValue = (Long) parameters[9];
		long nurserySizeValue = (Long) parameters[10];
		addAfterNurseryPoints(state, timestamp, freeNurseryHeapValue,
				nurserySizeValue);
		
		long freeHeapValue = (Long) parameters[11];
		long heapSizeValue = (Long) parameters[12];
		util.addAfterTenuredInformation(state, timestamp, freeHeapValue, heapSizeValue);

		// Flat values are the nursery and tenured sums: 56 + 300 free gives 356.
		util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_GC, timestamp, (freeHeapValue + freeNurseryHeapValue));	
		util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, timestamp, (heapSizeValue + nurserySizeValue));
		
		addAfterLOAPoints(state, timestamp, tracePoint, (Long) parameters[13], (Long) parameters[14]);

		long numberFlipped = (Long) parameters[7];
		double bytesFlipped = ((Long) parameters[8]).longValue();
		util.addFlippedDataPoint(state, GCLabels.AMOUNT_FLIPPED, timestamp, bytesFlipped);
		util.addNumberDataPoint(state, GCLabels.OBJECTS_FLIPPED, timestamp, numberFlipped);

		double bytestenureAge = ((Long) parameters[15]).longValue();

		util.addAgeDataPoint(state, GCLabels.TENURE_AGE, timestamp, bytestenureAge);
		util.addScopeDataPoint(state, GCLabels.GC_TYPE_RECORD, timestamp, GCType.NURSERY_INT);
		util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, timestamp, currentReason);

		// Always a gencon nursery event, with totals from the same sums and before values from any
		// held allocation-failure start.
		GenconInternalObject gc = new GenconInternalObject(heapSizeValue + nurserySizeValue, freeHeapValue + freeNurseryHeapValue, time, (long)timestamp);
		gc.setReason(GCReasons.intToDisplayName(currentReason));
		gc.setGCMode(GENCON);
		gc.setType(GCType.intToDisplayName(GCType.NURSERY_INT));
		gc.setFreeTenuredSize(freeHeapValue);
		gc.setTenuredSize(heapSizeValue);
		gc.setFreeNurserySize(freeNurseryHeapValue);
		gc.setNurserySize(nurserySizeValue);
		gc.setAmountFlipped((long)bytesFlipped);
		gc.setObjectsFlipped(numberFlipped);
		gc.setTenureAge((long)bytestenureAge);
		if(oldspaceHolding != null){
			gc.setFreeTenuredSizeBeforeGC(oldspaceHolding.oldspaceFree);
			gc.setFreeNurserySizeBeforeGC(oldspaceHolding.newspaceFree);
			gc.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree + oldspaceHolding.newspaceFree);
		}
		MarshallerImpl.getMarshaller().getGCEventHandler().addEvent(gc);

	}

	/**
	 * Stores the mark start for endMark. Phase starts for sweep and compact work the same way.
	 */
	void startMark(ThreadState state, TracePoint tracePoint) {

		state.flushStarts();
		state.markStarted = tracePoint;
	}

	void endMark(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		checkSequenceNumber(state);
		double ended = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		TwoDimensionalDataBuilder twoDimensionalData = util.getNativeTimeTwoDimensionalData(GCLabels.MARK_TIMES);

		if (state.markStarted != null) {
			double time = ended - TraceAxisUtil.getTimestampMS(state.markStarted, meta);
			util.addNativeTimeDataPoint(state, GCLabels.MARK_TIMES, ended, time);
			// The plotted point keeps the fraction, while the event time is truncated: 12.7 ms
			// becomes 12.
			markTime = (long) time;
			state.flushStarts();
		} else {
			handleLostData(ended, twoDimensionalData);
		}
	}

	void endSweep(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		checkSequenceNumber(state);
		double ended = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		TwoDimensionalDataBuilder twoDimensionalData = util.getNativeTimeTwoDimensionalData(GCLabels.SWEEP_TIMES);
	
		if (state.sweepStarted != null) {
			double time = ended - TraceAxisUtil.getTimestampMS(state.sweepStarted, meta);
			util.addNativeTimeDataPoint(state, GCLabels.SWEEP_TIMES, ended, time);
			// Kept for the next global event, truncated like the mark time.
			sweepTime = (long) time;
			state.flushStarts();
		} else {
			handleLostData(ended, twoDimensionalData);
		}
	}

	void startCompact(ThreadState state, TracePoint tracePoint) {
		state.flushStarts();
		state.compactStarted = tracePoint;
	}

	void endCompact(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		checkSequenceNumber(state);
		double ended = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		TwoDimensionalDataBuilder twoDimensionalData = util.getNativeTimeTwoDimensionalData(GCLabels.COMPACT_TIMES);

		if (state.compactStarted != null) {
			double time = ended - TraceAxisUtil.getTimestampMS(state.compactStarted, meta);
			util.addNativeTimeDataPoint(state, GCLabels.COMPACT_TIMES, ended, time);
			// Kept for the next global event, truncated like the mark time.
			compactTime = (long) time;
			state.flushStarts();
		} else {
			handleLostData(ended, twoDimensionalData);
		}
	}

	/**
	 * Parameter 1 is the intended kickoff value.
	 */
	void handleConcurrentKickoff(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);

		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		util.addHeapDataPoint(state, GCLabels.INTENDED_KICKOFF, timestamp, (Long) parameters[1]);
	}
	
	/**
	 * Builds a throwaway data point at the end time only to format that time with units. The
	 * message is logged at FINE level and added as string data under the GC data, so it is visible
	 * in the model.
	 */
	private synchronized void handleLostData(double ended, TwoDimensionalDataBuilder twoDimensionalData) {
		DataPointBuilder timePoint = twoDimensionalData.getAxisPair().createDataPointBuilder(0, ended, 0.0, null);
		String endedString = timePoint.formatXWithUnits();

		String message = MessageFormat.format(Messages.getString("J9MMTraceParser.lost.data"), twoDimensionalData.getLabel(), endedString);
		TRACE.fine(message);
		
		String label = Messages.getString("J9MMTraceParser.lost.data.label");

		StringDataBuilder stringData = factory.createStringData(label);
		stringData.addValue(message);

		data.addData(stringData);
	}

	void startSweep(ThreadState state, TracePoint tracePoint) {
		state.flushStarts();
		state.sweepStarted = tracePoint;
	}

	/**
	 * Reads parameters 0 and 1 directly and left-pads the second with zeros to the padding width.
	 * For example, 7 and 42 with padding 3 give "7.042", parsed as 7.042.
	 */
	private double convertTwoLongsToDouble(Object[] parms, int indexOne, int indexTwo, int padding) {
		String oneS = parms[0].toString();
		String twoS = parms[1].toString();
		
		
		while (twoS.length() < padding) {
			twoS = ZERO + twoS;
		}
		
		Double retVal = new Double(oneS + DOT + twoS);
		return retVal;
	}
	

	/**
	 * Returns the first stamp matching DATE_REG_EX as an int, or -1 when there is none.
	 */
	protected static int getDate(String versionString)  {
		Matcher m = DATE_REG_EX_COMP.matcher(versionString);
		if (m.find()) {
			return new Integer(m.group(0));
		} else {
			return -1;
		}
	}

	/**
	 * An end handler reached with no sequence number yet takes a new one, so its points are still
	 * numbered.
	 */
	private void checkSequenceNumber(ThreadState state) {
		if (state.sequenceUID < 0) {
			util.incrementSequenceNumber(state);
		}
	}
	
	/**
	 * Forwards the flag to util when util exists.
	 */
	public void setEnabled(boolean enabled) {
		if (util != null) {
			util.setEnabled(enabled);
		}
	}
	
	/**
	 * Requires exactly four parameters, but only the first two are used, as the low and high
	 * thresholds.
	 */
	public void handleSetAllocationThreshold(ThreadState state, TracePoint tracePoint){
		Object[] parms = getTracepointParameters(tracePoint, 4);
		if (parms == null) {
			return;
		}
		Long lowThreshold = (Long)parms[0];	
		Long highThreshold = (Long)parms[1];
		util.addAllocationThresholdSettings(state, lowThreshold,  highThreshold, true);
	}
	
	
	/**
	 * Requires exactly three parameters: object size, low threshold and high threshold. The point
	 * and the threshold settings both come from this one trace point.
	 */
	public void handleAllocationThreshold(ThreadState state, TracePoint tracePoint, TraceMetaData meta){
		Object[] parms = getTracepointParameters(tracePoint, 3);
		if (parms == null) {
			return;
		}
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);

		Long objectSize = (Long)parms[0];	
		Long lowThreshold = (Long)parms[1];	
		Long highThreshold = (Long)parms[2];
		util.addLargeAllocationDataPoint(state, GCLabels.OBJECT_ALLOCATION_THRESHOLD, timestamp,  objectSize, lowThreshold, highThreshold);
		util.addAllocationThresholdSettings(state, lowThreshold,  highThreshold, false);
	}
	
	/**
	 * Requires exactly three parameters: class address, class name and object size.
	 */
	public void handleOutOfLineAllocation(ThreadState state, TracePoint tracePoint, TraceMetaData meta){
		Object[] parms = getTracepointParameters(tracePoint, 3);
		if (parms == null) {
			return;
		}
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);

		Long classAddress = (Long)parms[0];	
		String className = (String)parms[1];	
		Long objectSize = (Long)parms[2];
		util.addOutOfLineAllocationDataPoint(state, timestamp, objectSize, classAddress,className);
	}
	
	/**
	 * Start of a partial garbage collection (balanced policy).
	 */
	void handlePGCStart(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		// The sequence is bumped and the start stored before the parameter check. Parameter 0 is
		// the GC number, and the reason becomes balanced.
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		util.incrementSequenceNumber(state);
		state.pgcCollectionStarted = tracePoint;
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		
		long gcNumber = (Long) parameters[0];
		
		util.addNumberDataPoint(state, GCLabels.GC_NUMBER_TUPLE, timestamp, gcNumber);	
		currentReason = GCReasons.BALANCE_INT;


	}
	
	/**
	 * End of a partial garbage collection (balanced policy).
	 */
	void handlePGCEnd(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		// Parameters 2 and 3 are free and total heap. The same duration is recorded as both the
		// pause and the PGC cycle time.
		double ended = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		long freeHeapValue = (Long) parameters[2];
		long heapSizeValue = (Long) parameters[3];
		util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, ended, freeHeapValue);
		util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, ended, heapSizeValue);
		long flatHeapUsedAfterGC = (heapSizeValue - freeHeapValue);
		util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, ended, flatHeapUsedAfterGC);
		
		TwoDimensionalDataBuilder twoDimensionalData = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		
		double time = 0d;
		if (state.pgcCollectionStarted != null) {
			time = ended - TraceAxisUtil.getTimestampMS(state.pgcCollectionStarted, meta);
			util.addNativeTimeDataPoint(state, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, ended, time);
			util.addNativeTimeDataPoint(state, GCLabels.PGC_CYCLE_TIME, ended, time);
			state.flushStarts();
			state.pgcCollectionStarted = null;
		} else {
			handleLostData(ended, twoDimensionalData);
		}

		util.addScopeDataPoint(state, GCLabels.GC_TYPE_RECORD, ended, GCType.PGC_INT);
		util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, ended, currentReason);
		
		BalancedInternalObject gc = new BalancedInternalObject(heapSizeValue, freeHeapValue, time, (long)ended);
		gc.setReason(GCReasons.intToDisplayName(currentReason));
		gc.setGCMode(BALANCED);
		gc.setType(GCType.intToDisplayName(GCType.PGC_INT));
		gc.setPgcCycleTime(ended);
		if(oldspaceHolding != null){
			gc.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree);
		}

		MarshallerImpl.getMarshaller().getGCEventHandler().addEvent(gc);

		
			
	}

	/**
	 * Start of a GMP cycle; the number of increments in the cycle is recorded when the cycle ends.
	 */
	void handleGMPCycleStart(ThreadState state, TracePoint tracePoint) {
		
		// Only marks that a cycle is open; the increment count itself grows in
		// handleGMPIncrementStart.
		state.gmpCycleStarted = tracePoint;
	}
	
	/**
	 * Records the increments counted since the last reset. Without a cycle start nothing is
	 * recorded, and the count keeps growing into the next cycle.
	 */
	void handleGMPCycleEnd(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		
		double ended = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		if (state.gmpCycleStarted != null) { 
				util.addNumberDataPoint(state, GCLabels.GMP_COLLECTIONS, ended, gmpIncrementCount);
				gmpIncrementCount = 0;
				state.gmpCycleStarted = null;
		}
	}
	
	
	/**
	 * The count, the sequence bump and the stored start all happen even when the trace point has
	 * no parameters.
	 */
	void handleGMPIncrementStart(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		gmpIncrementCount++;
		util.incrementSequenceNumber(state);
		
		state.gmpCollectionStarted = tracePoint;
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		
		long gcNumber = (Long) parameters[0];
		
		util.addNumberDataPoint(state, GCLabels.GC_NUMBER_TUPLE, timestamp, gcNumber);	
		currentReason = GCReasons.BALANCE_INT;


	}
	
	/**
	 * Same steps as handlePGCEnd, with GMP labels and type. The duration is also recorded as the
	 * GMP incremental time.
	 */
	void handleGMPIncrementEnd(ThreadState state, TracePoint tracePoint, TraceMetaData meta) {
		double ended = TraceAxisUtil.getTimestampMS(tracePoint, meta);
		Object[] parameters = tracePoint.getParameters();
		if (parameters == null) {
			return;
		}
		long freeHeapValue = (Long) parameters[2];
		long heapSizeValue = (Long) parameters[3];
		util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, ended, freeHeapValue);
		util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, ended, heapSizeValue);
		long flatHeapUsedAfterGC = (heapSizeValue - freeHeapValue);
		util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, ended, flatHeapUsedAfterGC);
		
		TwoDimensionalDataBuilder twoDimensionalData = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		
		double time = 0d;
		if (state.gmpCollectionStarted != null) {

		
			time = ended - TraceAxisUtil.getTimestampMS(state.gmpCollectionStarted, meta);
			util.addNativeTimeDataPoint(state, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, ended, time);
			util.addNativeTimeDataPoint(state, GCLabels.GMP_INCREMENTAL_TIME, ended, time);
			state.flushStarts();
			state.gmpCollectionStarted = null;
		} else {
			handleLostData(ended, twoDimensionalData);
		}

		util.addScopeDataPoint(state, GCLabels.GC_TYPE_RECORD, ended, GCType.GMP_INT);
		util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, ended, currentReason);
		
		BalancedInternalObject gc = new BalancedInternalObject(heapSizeValue, freeHeapValue, time, (long)ended);
		gc.setReason(GCReasons.intToDisplayName(currentReason));
		gc.setGCMode(BALANCED);
		gc.setType(GCType.intToDisplayName(GCType.GMP_INT));
		if(oldspaceHolding != null){
			gc.setFreeHeapBeforeGC(oldspaceHolding.oldspaceFree);
		}
		gc.setGmpIncrementalTime(ended);

		MarshallerImpl.getMarshaller().getGCEventHandler().addEvent(gc);
	}
	
	/**
	 * Returns null when there are no parameters or when the count differs from the expected count.
	 * A mismatch, such as 4 received where 3 are expected, logs a warning with the trace ID,
	 * component and both counts.
	 */
	private Object[] getTracepointParameters(TracePoint tracePoint, int numParmsExpected){
		Object[] parms = tracePoint.getParameters();
		if (parms == null) {
			return null;
		}
		int numParms = parms.length;
		if ((numParms) != numParmsExpected) {
			TRACE.log(Level.WARNING, Messages.getString("J9MMTraceParser.check.parameters"),new Object[] {tracePoint.getID(),  tracePoint.getComponent(), numParms,numParmsExpected });
			return null;
		}
		return parms;
	}
	
}
