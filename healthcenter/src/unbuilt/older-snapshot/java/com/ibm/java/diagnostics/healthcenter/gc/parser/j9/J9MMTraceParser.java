/*
 * Turns the memory-management tracepoints of a Java 6 VM into garbage collection data points,
 * written through a GCModelUtil into a GC data builder that the constructor finds or creates under
 * the caller's root data. Each handler takes a ThreadState that holds the start tracepoint of each
 * phase; end handlers subtract the start's timestamp to get durations, or add a lost-data note
 * when no start was seen. Instance flags (system, synchronous, allocation-failure, gencon,
 * realtime), reference counts and cached before-GC heap values are shared across handlers. A start
 * handler must therefore run before its matching end handler for before/after pairs and sequence
 * numbers to line up.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.j9;

import com.ibm.java.diagnostics.common.datamodel.data.ControllableData;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.gc.GCDataImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCReasons;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance holds the parsing state for one GC data builder; apart from initialization and
 * lost-data reporting, its handlers change instance fields without locking, so they expect calls
 * in trace order.
 */
public class J9MMTraceParser {

	// strings
	private static final String ZERO = "0"; //$NON-NLS-1$
	/**
	 * Decimal separator placed between the integral and fractional tracepoint parts in
	 * convertTwoLongsToDouble.
	 */
	private static final String DOT = "."; //$NON-NLS-1$
	/**
	 * Marker for "no compaction reason recorded"; handleCompactEnd compares the state's reason
	 * against this exact constant with ==.
	 */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Logs lost-data messages and internal errors at fine level, and parameter-count mismatches at
	 * warning level.
	 */
	private static final Logger TRACE = LogFactory.getTrace(J9MMTraceParser.class);

	/**
	 * Shared factory used only to create the text entries that record lost data.
	 */
	private static final DataFactory factory = DataFactory.getFactory();

	/**
	 *	Earliest Java 6 build date this parser supports
	 */
	protected static final int JAVA6SR1_DATE = 20080401;

	// helper class
	protected GCModelUtil util = null;
	/**
	 * Set by handleAfStart and never set back to false in this class; once true,
	 * startGlobalCollection and startLocalCollection stop incrementing the sequence number because
	 * the allocation-failure start already did.
	 */
	private boolean hasAfStartTrace = false;
	/**
	 * True between a system GC start and its end; makes startGlobalCollection skip both the
	 * sequence increment and the realtime quantum reason.
	 */
	protected boolean isSystemGC = false;
	/**
	 * True from startSynchGC until endSynchGC; stops repeated synchronous start points from each
	 * taking a new sequence number.
	 */
	protected boolean isSynchGC = false;
	/**
	 * Decided once during initialization; on a realtime VM global collections get the quantum
	 * reason and endGlobalCollection writes no global scope record.
	 */
	protected boolean isVMRealtime = false;

	// for updating reference information
	private static final int UNSET = -1;
	/**
	 * The GC data builder that receives lost-data text; util is built around this same builder.
	 */
	private DataBuilder data;
	/**
	 * Reference counts from the last "before" tracepoint, or UNSET when no before is pending; the
	 * matching "after" consumes them and resets them.
	 */
	private long weakReferencesBefore = UNSET;
	private long softReferencesBefore = UNSET;
	private long phantomReferencesBefore = UNSET;
	/**
	 * Final references queued at the last global collection start, or UNSET; endGlobalCollection
	 * subtracts the after count from it.
	 */
	private long finalReferencesQueued = UNSET;
	/**
	 * Running total of weak references that left the queue between successive local collection
	 * starts.
	 */
	private long localWeakReferencesCleared = 0;
	/**
	 * Last weak queue count seen at a local start; the soft, phantom and final fields below hold
	 * the largest count seen, starting from UNSET (-1).
	 */
	private long localWeakReferencesQueued = UNSET;
	private long localSoftReferencesQueued = UNSET;
	private long localPhantomReferencesQueued = UNSET;
	private long localFinalReferencesQueued = UNSET;
	/**
	 * Number of GMP increments started since the last reported GMP cycle end.
	 */
	private long gmpIncrementCount = 0;

	// Initialization code
	private boolean initialized = false;

	// generational garbage collection
	protected boolean isGencon = false;

	// version checking
	/**
	 * Regular expression to extract the date from a Java 6 VM version string
	 */
	private static final String DATE_REG_EX = "\\d\\d\\d\\d[01]\\d[0123]\\d"; //$NON-NLS-1$ 
	
	/**
	 * Compiled regular expression to extract the date from a Java 6 VM version string
	 */
	private static final Pattern DATE_REG_EX_COMP = Pattern.compile(DATE_REG_EX); // no default flags will be used
	
	/**
	 * Checks whether this parser is equipped to attempt to parse this VM
	 * @param version the VM version string, may be null
	 * @return true if the version is unknown or a supported Java 6 build
	 */
	public static boolean canParseThisVersion(String version) {
		// if we have not been told, there is little we can do but to try our best
		if (version == null) {
			// Without a version string the parser attempts the parse anyway.
			return true;
		}

		// if it is not Java 6, it is a failure
		if (!version.contains("1.6.0")) {
			// Any version string not containing "1.6.0" is rejected.
			return false;
		}
		
		// otherwise it is Java 6, so check the build date
		if (getDate(version) < JAVA6SR1_DATE) {
			// A version with no recognisable date gives -1 from getDate and is rejected with
			// builds older than JAVA6SR1_DATE; a date of 20070915 fails, 20090215 passes.
			return false;
		}
		
		// it is not so old, success (as far as we can tell)
		return true;
	}
	
	/**
	 * Constructor for the GC Trace parser
	 */
	public J9MMTraceParser(DataBuilder data, OutputProperties properties, TraceMetaData metadata) {
		// Builds or reuses the GC data builder and the util helper; every handler writes through
		// util, so this has to complete before any tracepoint is handled.
		createJ9MMData(data, properties, metadata);
	}

	/**
	 * Synchronized and guarded by the initialized flag so the setup runs at most once per
	 * instance.
	 */
	private synchronized void createJ9MMData(DataBuilder data, OutputProperties properties, TraceMetaData metadata) {

		if (initialized) {
			return;
		}

		initialized = true;

		// check realtime mode of the VM
		if (metadata.getVMVersion() != null) {
			// Realtime is detected from the version string or from flags on the root data; the
			// root is cast to JVMDataImpl, so a root of another type throws ClassCastException.
			VMLevelChecker vmLevelChecker = new VMLevelChecker(metadata.getVMVersion());
			JVMDataImpl jvmDataImpl = (JVMDataImpl)data.findRootData();
			if (vmLevelChecker.isVMRealtime() || jvmDataImpl.isRealtimeVM() || jvmDataImpl.isSoftRealtimeVM()){
				isVMRealtime = true;
			}
		}

		// retrieve a (possibly pre-existing) GC data builder, replacing it if it is of the wrong type
		this.data = data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		// Any builder under the GC label that is not a GCDataImpl, or no builder at all, leads to
		// a fresh GCDataImpl, so util always writes into a GCDataImpl.
		if (!(this.data instanceof GCDataImpl)) {
			if (this.data != null) {
				data.removeData(JVMLabels.GARBAGE_COLLECTION); // removes all gc data
				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
				}
			}
			this.data = new GCDataImpl();
			// The new builder copies the enabled state of the "gc_subsystem" entry when that entry
			// is controllable; otherwise it keeps its default.
			DataBuilder subsystemData = data.getData("gc_subsystem");
			if (subsystemData instanceof ControllableData) {
				ControllableData mmsubsystemData = (ControllableData) subsystemData;
				this.data.setEnabled(mmsubsystemData.isEnabled());
			}

			// Attaching it to the caller's builder lets later lookups of the GC label find this
			// instance instead of making another.
			data.addData(this.data);
		}

		// util receives both the GC builder and the caller's builder, plus the output properties
		// and metadata.
		util = new GCModelUtil(this.data, properties, metadata, data);

	}

	/**
	 * Starts a concurrent collection: takes a new sequence number even when params are null, then
	 * reports free LOA before (params[4]) and cards cleaned (params[10]) and caches heap values
	 * from params 0 to 3.
	 */
	void handleConcurrentStart(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		isSystemGC = false;
		util.incrementSequenceNumber(state);
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		addBeforeLOAPoints(state, timestamp, tracePoint, (Long) params[4], (Long) params[5]);
		// Held until endConcurrentCollection, where process picks gencon or flat labels using
		// isGencon as it stands at that moment.
		concurrentHeapValueCache = 
			new HeapValueHolding(timestamp, (Long)params[0], (Long)params[1], (Long)params[2], (Long)params[3]);

		util.addNumberDataPoint(state,GCLabels.CARDS_CLEANED,timestamp, (Long)params[10]);
		util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, timestamp,GCReasons.CON_INT);
	}

	/**
	 * Keeps the compaction reason from params[0] for handleCompactEnd; null params leave the
	 * previous reason in place.
	 */
	void handleCompactStart(ThreadState state, TracePoint tracePoint) {
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		state.compactReasonString = (String)params[0];
	}

	void handleCompactEnd(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		// The amount compacted (params[0]) is reported, tagged with the reason, only while the
		// field holds something other than the EMPTY_STRING constant; null params return before
		// the reason is reset.
		if (!(state.compactReasonString == EMPTY_STRING)) {
			Object[] params = tracePoint.getParameters();
			if(params == null) {
				return;
			}
			long amount = (Long) params[0];
			util.addHeapDataPoint(state, GCLabels.AMOUNT_COMPACTED, timestamp, amount,state.compactReasonString);
		}
		// Resetting stops the same reason from being attached to a later compaction that had no
		// start point.
		state.compactReasonString = EMPTY_STRING;
	}

	/**
	 * The start tracepoint is kept so handleClassUnloadingEnd can compute the duration.
	 */
	void handleClassUnloadingStart(ThreadState state, TracePoint tracePoint) {
		state.classUnloadingStartTime = tracePoint;
	}

	void handleClassUnloadingEnd(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {

		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}

		// since both classloader unloading and class unloading times are logged
		// at the end of the class unloading (and the data is the same here)
		// the start tracepoint is still required
		if (state.classUnloadingStartTime != null) {
			// One duration feeds both classloader and class unloading times, e.g. a start at 500.0
			// ms and an end at 503.2 ms give 3.2 ms for each; without a start only the counts are
			// reported.
			double classUnloadingTime = timestamp - TraceAxisUtil.getTimestampMS(state.classUnloadingStartTime, metadata);
			util.addNativeTimeDataPoint(state, GCLabels.CLASSLOADER_UNLOADING_TIME, timestamp, classUnloadingTime);
			util.addNativeTimeDataPoint(state, GCLabels.CLASS_UNLOADING_TIME, timestamp, classUnloadingTime);
			state.classUnloadingStartTime = null;
		}
		// params[1] holds the class count and params[0] the classloader count.
		util.addNumberDataPoint(state, GCLabels.CLASSES_UNLOADED, timestamp, (Long)params[1]);
		util.addNumberDataPoint(state, GCLabels.CLASSLOADERS_UNLOADED, timestamp, (Long)params[0]);
	}

	void handleExclusiveAccess(ThreadState state, TracePoint point, TraceMetaData metadata) {
		double timestamp = TraceAxisUtil.getTimestampMS(point, metadata);
		Object[] params = point.getParameters();
		if (params == null) {
			return;
		}
		// Exclusive access time arrives as an integral part in params[0] and fractional digits in
		// params[1], joined with three-digit padding: 0 and 7 give 0.007.
		double seconds = convertTwoLongsToDouble(params, 0, 1, 3);
		util.addTimeDataPoint(state, GCLabels.EXCLUSIVE_ACCESS_TIMES, timestamp, seconds);
	}

	/**
	 * Starts a system GC: increments the sequence number and sets isSystemGC so the following
	 * global collection start does not increment it again; for IDs other than 131 only the reason
	 * is recorded.
	 */
	void startSystemGC(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		util.incrementSequenceNumber(state);
		isSystemGC = true;
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		// only this tracepoint carries the heap values before the GC
		if(tracePoint.getID() == 131) {
			Object[] params = tracePoint.getParameters();
			if(params == null) {
				return;
			}
			// Cached for endSystemGC, which reports the values once the gencon mode is known.
			sysGcHolding = 
				new HeapValueHolding(timestamp, (Long)params[0], (Long)params[1], (Long)params[2], (Long)params[3]);
			addBeforeLOAPoints(state, timestamp, tracePoint, (Long) params[4], (Long) params[5]);
		}
		// Reached for every ID unless ID 131 arrived with null params.
		util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, timestamp, GCReasons.SYS_INT);

	}


	/**
	 * Ends a system GC: reports the cached before values, then free and total heap after all GCs
	 * from params 2 and 3 under tenured or flat labels, plus free nursery from params[0] in gencon
	 * mode.
	 */
	void endSystemGC(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		// The cache is reported and released before the params check, while a null-params end
		// returns before the flags below are reset.
		if (sysGcHolding != null) {
			sysGcHolding.process(state, isGencon);
			sysGcHolding = null;
		}
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		if (isGencon) {
			util.addHeapDataPoint(state, GCLabels.FREE_TENURED_HEAP_AFTER_ALL_GCS, timestamp, (Long)params[2]);
			util.addHeapDataPoint(state, GCLabels.TENURED_SIZE_AFTER_ALL_GCS, timestamp, (Long)params[3]);
			addAfterAllNurseryPoints(state, timestamp, (Long)params[0]);
		} else {
			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, timestamp, (Long)params[2]);
			util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE_AFTER_ALL_GCS, timestamp, (Long)params[3]);
		}
		
		// Live heap is size minus free, e.g. 256 MB size and 100 MB free give 156 MB; it is
		// recorded under the flat label in both modes.
		long live = (Long)params[3] - (Long)params[2];
		util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, timestamp, live);
			
		// Clearing collectionStarted and isSystemGC lets the next global collection start take its
		// own sequence number.
		state.flushStarts();
		state.collectionStarted = null;
		isSystemGC = false;
	}

	/**
	 * Null params leave both the sequence number and isSynchGC untouched.
	 */
	void startSynchGC(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		// Only the first start in a run takes a new sequence number; further starts before
		// endSynchGC share it.
		if(isSynchGC == false) {
			util.incrementSequenceNumber(state);
		}
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		isSynchGC = true;
		// params[0] selects the reason: 3 records the synchronous reason, 4 the system reason, and
		// any other value records none.
		switch((int)((Long)params[0]).longValue()) {
		case 3:
			util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, timestamp, GCReasons.SYNCH_INT);
			break;
		case 4:
			util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, timestamp, GCReasons.SYS_INT);
			break;
		}

	}

	/**
	 * Clearing the flag lets the next synchronous start, and the next global collection start,
	 * increment the sequence number.
	 */
	void endSynchGC(ThreadState state, TracePoint tracePoint) {
		isSynchGC = false;
	}

	/**
	 * Unlike handleConcurrentStart, null params skip everything here, including the sequence
	 * increment.
	 */
	void startConcurrentCollection(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);

		isSystemGC = false;
		util.incrementSequenceNumber(state);

		// This layout has cards cleaned at params[12] and cards traced at params[9]; free flat
		// heap before (params[4]) is reported only in non-gencon mode.
		util.addNumberDataPoint(state,GCLabels.CARDS_CLEANED,timestamp, (Long)params[12]);
		util.addNumberDataPoint(state,GCLabels.CARDS_TRACED,timestamp, (Long)params[9]);
		if(!isGencon) {
			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_BEFORE_GC, timestamp, (Long)params[4]);
		}
		util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, timestamp, GCReasons.CON_INT);
	}

	/**
	 * Reports the values cached by handleConcurrentStart and free heap after all GCs from
	 * params[2], plus free nursery from params[0] in gencon mode.
	 */
	void endConcurrentCollection(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		Object[] params = tracePoint.getParameters();
		// The params check comes first here, so a null-params end leaves the concurrent cache in
		// place.
		if(params == null) {
			return;
		}
		if (concurrentHeapValueCache != null) {
			concurrentHeapValueCache.process(state, isGencon);
			concurrentHeapValueCache = null;
		}

		if (isGencon) {
			addAfterAllNurseryPoints(state, timestamp, (Long)params[0]);
			util.addHeapDataPoint(state, GCLabels.FREE_TENURED_HEAP_AFTER_ALL_GCS, timestamp, (Long)params[2]);
		} else {
			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, timestamp, (Long)params[2]);
		}
	}

	/**
	 * Starts an allocation-failure collection: marks hasAfStartTrace, increments the sequence
	 * number, caches heap values from params 0 to 3 for handleAfEnd, and reports free LOA before
	 * and the minimum bytes requested (params[6]).
	 */
	void handleAfStart(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		hasAfStartTrace = true;
		util.incrementSequenceNumber(state);
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		oldspaceHolding = 
		new HeapValueHolding(timestamp, (Long)params[0], (Long)params[1], (Long)params[2], (Long)params[3]);
		
		// fetch LOA values
		addBeforeLOAPoints(state, timestamp, tracePoint, (Long) params[4], (Long) params[5]);

		long minimumRequested = (Long) params[6];
		util.addByteDataPoint(state, GCLabels.MINIMUM_REQUESTED_BYTES, timestamp, minimumRequested);
		util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, timestamp, GCReasons.AF_INT);

	}

	/**
	 * Like endSystemGC but without resetting any flags: cached before values first, then
	 * after-all-GCs free and size from params 2 and 3, and live heap as size minus free.
	 */
	void handleAfEnd(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		if (oldspaceHolding != null) {
			oldspaceHolding.process(state, isGencon);
			oldspaceHolding = null;
		}
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		if (isGencon) {
			util.addHeapDataPoint(state, GCLabels.FREE_TENURED_HEAP_AFTER_ALL_GCS, timestamp, (Long)params[2]);
			util.addHeapDataPoint(state, GCLabels.TENURED_SIZE_AFTER_ALL_GCS, timestamp, (Long)params[3]);
			addAfterAllNurseryPoints(state, timestamp, (Long)params[0]);
		} else {
			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, timestamp, (Long)params[2]);
			util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE_AFTER_ALL_GCS, timestamp, (Long)params[3]);
		}
		
		long live = (Long)params[3] - (Long)params[2];
		util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, timestamp, live);
	}

	/**
	 * Weak, soft and phantom counts sit at params 0, 1 and 2 in both the start and end
	 * tracepoints.
	 */
	void handleReferenceCountAtStart(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		parseReferenceInfo(state, tracePoint, 0, 1, 2, false, metadata);

	}

	void handleReferenceCountAtEnd(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		parseReferenceInfo(state, tracePoint, 0, 1, 2, true, metadata);
	}

	/**
	 * This processes the reference information, 
	 * processing before information until after information is available
	 */
	void parseReferenceInfo(ThreadState state, TracePoint tracePoint, int weakIndex, int softIndex, int phantomIndex, boolean isReferenceAfter, TraceMetaData metadata) {
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);

		TwoDimensionalDataBuilder weakData = null;
		TwoDimensionalDataBuilder softData = null;
		TwoDimensionalDataBuilder phantomData = null;

		// set the "before and after" data points, and for the after case also
		// request the cleared data
		long weakReferences = (Long) params[weakIndex];
		long softReferences = (Long) params[softIndex];
		long phantomReferences = (Long) params[phantomIndex];
		// The after case also looks up the cleared series; a cleared point is written only when
		// the matching lookup returns non-null.
		if (isReferenceAfter) {
			util.addNumberDataPoint(state, GCLabels.WEAK_REFERENCES_AFTER, timestamp, weakReferences);
			weakData = util.getNumberTwoDimensionalData(GCLabels.SOFT_REFERENCES_CLEARED);
			util.addNumberDataPoint(state, GCLabels.SOFT_REFERENCES_AFTER, timestamp, softReferences);
			softData = util.getNumberTwoDimensionalData(GCLabels.SOFT_REFERENCES_CLEARED);
			util.addNumberDataPoint(state, GCLabels.PHANTOM_REFERENCES_AFTER, timestamp, phantomReferences);
			phantomData = util.getNumberTwoDimensionalData(GCLabels.PHANTOM_REFERENCES_CLEARED);
		} else {
			util.addNumberDataPoint(state, GCLabels.WEAK_REFERENCES_BEFORE, timestamp, weakReferences);
			util.addNumberDataPoint(state, GCLabels.SOFT_REFERENCES_BEFORE, timestamp, softReferences);
			util.addNumberDataPoint(state, GCLabels.PHANTOM_REFERENCES_BEFORE, timestamp, phantomReferences);	
		}

		// add the references cleared information
		if (isReferenceAfter) {
			// add cleared information to the 3 data 
			if (weakReferencesBefore != UNSET) {
				// Cleared equals before minus after, e.g. 100 weak before and 60 after give 40;
				// resetting to UNSET means an after point with no preceding before writes no
				// cleared value.
				if (weakData != null) {
					util.addNumberDataPoint(state, GCLabels.WEAK_REFERENCES_CLEARED, timestamp, weakReferencesBefore - weakReferences);
					weakReferencesBefore = UNSET;
				}
			}
			if (softReferencesBefore != UNSET) {
				if (softData != null) {
					util.addNumberDataPoint(state, GCLabels.SOFT_REFERENCES_CLEARED, timestamp, softReferencesBefore - softReferences);
					softReferencesBefore = UNSET;
				}
			}
			if (phantomReferencesBefore != UNSET) { 
				if (phantomData != null) {
					util.addNumberDataPoint(state, GCLabels.PHANTOM_REFERENCES_CLEARED, timestamp, phantomReferencesBefore - phantomReferences);
					phantomReferencesBefore = UNSET;
				}
			}
		} else {
			// populate the cleared information
			weakReferencesBefore = weakReferences;
			// Kept for the next after tracepoint; a second before overwrites the first.
			softReferencesBefore = softReferences;
			phantomReferencesBefore = phantomReferences;
		}
	}

	/**
	 * Parameter indices are passed in so different tracepoint layouts share this handler; a
	 * negative finalReferenceQueue means the layout carries no final-reference count.
	 */
	void startGlobalCollection(ThreadState state, TracePoint tracePoint, int finalReferenceQueue, int sequenceIndex, int finalReferenceIndex, TraceMetaData metadata) {
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}

		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);

		// Flushes leftover phase starts and keeps this point as the collection start that
		// endGlobalCollection uses for the pause time.
		state.flushStarts();
		state.collectionStarted = tracePoint;

		// Only a global collection not already counted by an allocation-failure, synchronous or
		// system start takes a new sequence number.
		if ((hasAfStartTrace == false) && (isSynchGC == false) && (isSystemGC == false)) {
			util.incrementSequenceNumber(state);
		}

		if (finalReferenceQueue >= 0) {
			finalReferencesQueued = (Long)params[finalReferenceQueue];
			util.addNumberDataPoint(state, GCLabels.FINAL_REFERENCES_QUEUED, timestamp, finalReferencesQueued);
		}
		long gcCount = (Long)params[sequenceIndex];
		util.addNumberDataPoint(state, GCLabels.GC_NUMBER_TUPLE, timestamp, gcCount);
		// On a realtime VM, a global collection outside a synchronous or system GC is given the
		// quantum reason.
		if (isVMRealtime && isSynchGC == false && isSystemGC == false) {
			// report the GC reason
			util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, timestamp,GCReasons.QUANTUM_INT);
		}
	}

	void endGlobalCollection(ThreadState state, TracePoint tracePoint,
			int finalsClearedIndex,
			int nFreeIndex,
			int nSizeIndex,
			int tFreeIndex,
			int tSizeIndex,
			int loaFreeIndex,
			int loaSizeIndex, TraceMetaData metadata) {
		// Gives this state a sequence number when it has none, so end points still group even
		// without a start.
		checkSequenceNumber(state);
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}

		// Finals cleared equals the larger of finalReferencesQueued and
		// localPhantomReferencesQueued minus params[finalsClearedIndex]; e.g. 50 and 30 with 20
		// after give 30; the reset means one start yields at most one cleared point.
		if ((finalReferencesQueued != UNSET) && (finalsClearedIndex >= 0)) {
			long finalReferencesAfter = (Long) params[finalsClearedIndex];
			long finalReferencesCleared = Math.max(finalReferencesQueued, localPhantomReferencesQueued) - finalReferencesAfter;
			util.addNumberDataPoint(state, GCLabels.FINAL_REFERENCES_CLEARED, timestamp, finalReferencesCleared);
			finalReferencesQueued = UNSET;
		}

		long freeTenured = (Long)params[tFreeIndex];
		long tenuredSize = (Long)params[tSizeIndex];
		// In gencon mode flat values are sums: 40 MB free tenured plus 10 MB free nursery gives 50
		// MB free flat, and live tenured is tenured size minus free tenured.
		if (isGencon) {

			util.addHeapDataPoint(state, GCLabels.FREE_TENURED_HEAP_AFTER_GC, timestamp, Long.valueOf(freeTenured));
			util.addHeapDataPoint(state, GCLabels.TENURED_SIZE, timestamp, Long.valueOf(tenuredSize));
			long freeNursery = (Long)params[nFreeIndex];
			long nurserySize = (Long)params[nSizeIndex];
			addAfterNurseryPoints(state, timestamp, freeNursery, nurserySize);

			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_GC, timestamp, Long.valueOf(freeTenured + freeNursery));
			util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, timestamp, Long.valueOf(tenuredSize + nurserySize));
			util.addHeapDataPoint(state, GCLabels.LIVE_TENURED_HEAP_AFTER_GC, timestamp,Long.valueOf(tenuredSize - freeTenured));

		} else {
			util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_GC, timestamp, Long.valueOf(freeTenured));
			util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, timestamp, Long.valueOf(tenuredSize));		
			util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, timestamp, Long.valueOf(tenuredSize - freeTenured));
		}

		// LOA values are only reported when the indices are given
		if (loaFreeIndex != -1 && loaSizeIndex != -2)
			addAfterLOAPoints(state, timestamp, tracePoint, (Long)params[loaFreeIndex], (Long)params[loaSizeIndex]);

		// Pause time is end minus collectionStarted, e.g. 1000.0 ms and 1012.5 ms give 12.5 ms;
		// without a start a lost-data note is added instead.
		TwoDimensionalDataBuilder pauseTimesData = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		if (state.collectionStarted != null) { // time the GC
			double pauseTime = timestamp - TraceAxisUtil.getTimestampMS(state.collectionStarted, metadata);
			util.addNativeTimeDataPoint(state, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, timestamp, pauseTime);
			state.flushStarts();
			state.collectionStarted = null;
		} else {
			handleLostData(timestamp, pauseTimesData);
		}

		// Realtime VMs get no global scope record from this handler.
		if (isVMRealtime == false) {
			// report the GC scope
			util.addScopeDataPoint(state, GCLabels.GC_TYPE_RECORD, timestamp, GCType.GLOBAL_INT);
		}

	}


	/**
	 * For layouts with a single free and size pair: reports flat free, size and live heap, the
	 * pause time and a global scope record, the latter on realtime VMs too.
	 */
	void endNewFormatGlobalCollection(ThreadState state, TracePoint tracePoint, int freeIndex, int sizeIndex, TraceMetaData metadata) {
		checkSequenceNumber(state);

		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);

		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}

		long freeHeap = (Long)params[freeIndex];
		long heapSize = (Long)params[sizeIndex];
		long liveHeap = heapSize - freeHeap;

		util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_GC, timestamp, Long.valueOf(freeHeap));
		util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, timestamp, Long.valueOf(heapSize));		
		util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, timestamp, Long.valueOf(liveHeap));

		TwoDimensionalDataBuilder pauseTimesData = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		if (state.collectionStarted != null) { // time the GC
			double pauseTime = timestamp - TraceAxisUtil.getTimestampMS(state.collectionStarted, metadata);
			util.addNativeTimeDataPoint(state, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, timestamp, pauseTime);
			state.flushStarts();
			state.collectionStarted = null;
		} else {
			handleLostData(timestamp, pauseTimesData);
		}

		util.addScopeDataPoint(state, GCLabels.GC_TYPE_RECORD, timestamp, GCType.GLOBAL_INT);

	}

	/**
	 * Live nursery is size minus free, e.g. 64 MB with 24 MB free gives 40 MB.
	 */
	void addAfterNurseryPoints(ThreadState state, double timestamp, long freeHeap, long heapSize) {
		util.addHeapDataPoint(state, GCLabels.FREE_NURSERY_HEAP_AFTER_GC, timestamp, Long.valueOf(freeHeap));		
		util.addHeapDataPoint(state, GCLabels.NURSERY_SIZE, timestamp, Long.valueOf(heapSize));		
		util.addHeapDataPoint(state, GCLabels.LIVE_NURSERY_HEAP_AFTER_GC, timestamp, Long.valueOf(heapSize - freeHeap));
	}
	
	/**
	 * After-all-GCs points report only free nursery.
	 */
	void addAfterAllNurseryPoints(ThreadState state, double timestamp, long freeHeap) {
		util.addHeapDataPoint(state, GCLabels.FREE_NURSERY_HEAP_AFTER_ALL_GCS, timestamp, Long.valueOf(freeHeap));			
	}

	/**
	 * Records free LOA and total LOA after the collection as given by the caller.
	 */
	void addAfterLOAPoints(ThreadState state, double timestamp, TracePoint tracePoint, Long loaFree, Long loaTotal) {
		// fetch LOA values
		util.addHeapDataPoint(state, GCLabels.FREE_LOA_AFTER_GC, timestamp, loaFree);
		util.addHeapDataPoint(state, GCLabels.TOTAL_LOA, timestamp, loaTotal);
	}
	
	/**
	 * Records free LOA before the collection; callers pass the LOA pair from their start
	 * tracepoint.
	 */
	void addBeforeLOAPoints(ThreadState state, double timestamp, TracePoint tracePoint, Long loaFree, Long loaTotal) {
		// fetch LOA values
		util.addHeapDataPoint(state, GCLabels.FREE_LOA_BEFORE_GC, timestamp, loaFree);
	}

	void completeGlobalCollection(ThreadState state, TracePoint tracePoint) {
		// nothing to do: the end of a global collection is handled by endGlobalCollection
	}

	/**
	 * Starts a nursery collection and switches the parser into gencon mode for the rest of its
	 * life, since no method here sets isGencon back to false.
	 */
	void startLocalCollection(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}

		isGencon = true;
		state.localCollectionStarted = tracePoint;

		// Without an allocation-failure start, this collection takes its own sequence number.
		if (!hasAfStartTrace) {
			util.incrementSequenceNumber(state);
		}

		// Weak references that left the queue since the previous start are accumulated: a queue of
		// 20 then 5 adds 15; a growing queue adds 0, as does the first call, where the previous
		// value is UNSET (-1).
		localWeakReferencesCleared += Math.max(0, localWeakReferencesQueued - (Long)params[2]);
		localWeakReferencesQueued = (Long)params[2];
		// Soft, phantom and final counts keep their maximum over all local starts;
		// endGlobalCollection reads the phantom maximum.
		localSoftReferencesQueued = Math.max(localSoftReferencesQueued, (Long) params[3]); 
		localPhantomReferencesQueued = Math.max(localPhantomReferencesQueued, (Long) params[4]); 
		localFinalReferencesQueued = Math.max(localFinalReferencesQueued, (Long) params[5]); 
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		long gcCount = (Long)params[0];
		util.addNumberDataPoint(state,GCLabels.GC_NUMBER_TUPLE,timestamp, gcCount);
	}

	void endLocalCollection(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		// The pause time is computed before the params check, so it is recorded even for an end
		// point without params.
		checkSequenceNumber(state);
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		TwoDimensionalDataBuilder pauseTimesData = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		if (state.localCollectionStarted != null) { // time the GC
			double pauseTime = timestamp - TraceAxisUtil.getTimestampMS(state.localCollectionStarted, metadata);
			util.addNativeTimeDataPoint(state, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, timestamp, pauseTime);
			state.localCollectionStarted = null;	
		} else {
			handleLostData(timestamp, pauseTimesData);
		}
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}

		// This layout has nursery free and size at params 9 and 10, tenured free and size at 11
		// and 12, LOA free and total at 13 and 14, objects and amount flipped at 7 and 8, and
		// tenure age at 15.
		long freeHeap = (Long)params[9];
		long heapSize = (Long)params[10];
		addAfterNurseryPoints(state, timestamp, freeHeap, heapSize);

		// add tenured heap information as well
		long sFreeHeap = (Long)params[11];
		long sSizeHeap = (Long)params[12];
		util.addAfterTenuredInformation(state, timestamp, sFreeHeap, sSizeHeap);

		// Flat values add the two spaces, e.g. 30 MB free tenured plus 20 MB free nursery gives 50
		// MB free.
		util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_GC, timestamp, Long.valueOf(sFreeHeap + freeHeap));
		util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, timestamp, Long.valueOf(sSizeHeap + heapSize));

		// add LOA memory
		addAfterLOAPoints(state, timestamp, tracePoint, (Long)params[13], (Long)params[14]);

		long objectsFlipped = (Long)params[7];		
		// Amount flipped and tenure age are unboxed and widened to double for their series.
		double amountFlipped = (Long)params[8];

		util.addFlippedDataPoint(state, GCLabels.AMOUNT_FLIPPED, timestamp,amountFlipped);
		util.addNumberDataPoint(state, GCLabels.OBJECTS_FLIPPED, timestamp, objectsFlipped);

		double age = (Long)params[15];		
		util.addAgeDataPoint(state, GCLabels.TENURE_AGE, timestamp,age);

		util.addScopeDataPoint(state, GCLabels.GC_TYPE_RECORD, timestamp, GCType.NURSERY_INT);

	}

	/**
	 * Flushes leftover starts, then keeps this point as the mark start for endMark.
	 */
	void startMark(ThreadState state, TracePoint tracePoint) {
		// first flush any left over starts from the previous cycle
		state.flushStarts();
		state.markStarted = tracePoint;
	}

	void endMark(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		checkSequenceNumber(state);
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		TwoDimensionalDataBuilder markTimesData = util.getNativeTimeTwoDimensionalData(GCLabels.MARK_TIMES);
		// Mark time is end minus start; with no mark start recorded, a lost-data note is added.
		if (state.markStarted != null) {
			double markTime = timestamp - TraceAxisUtil.getTimestampMS(state.markStarted, metadata);
			util.addNativeTimeDataPoint(state, GCLabels.MARK_TIMES, timestamp, markTime);
			state.flushStarts();
		} else {
			handleLostData(timestamp, markTimesData);
		}
	}

	/**
	 * Same pattern as endMark, timed from the sweep start set by startSweep.
	 */
	void endSweep(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		checkSequenceNumber(state);
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		TwoDimensionalDataBuilder sweepTimesData = util.getNativeTimeTwoDimensionalData(GCLabels.SWEEP_TIMES);
		if (state.sweepStarted != null) {
			double sweepTime = timestamp - TraceAxisUtil.getTimestampMS(state.sweepStarted, metadata);
			util.addNativeTimeDataPoint(state, GCLabels.SWEEP_TIMES, timestamp, sweepTime);
			state.flushStarts();
		} else {
			handleLostData(timestamp, sweepTimesData);
		}
	}
	
	/**
	 * Flushes leftover starts, then keeps this point as the compaction start for endCompact.
	 */
	void startCompact(ThreadState state, TracePoint tracePoint) {
		// first flush any left over starts from the previous cycle
		state.flushStarts();
		state.compactStarted = tracePoint;
	}

	/**
	 * Same pattern as endMark, timed from the compaction start set by startCompact.
	 */
	void endCompact(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		checkSequenceNumber(state);
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		TwoDimensionalDataBuilder compactTimesData = util.getNativeTimeTwoDimensionalData(GCLabels.COMPACT_TIMES);
		if (state.compactStarted != null) {
			double compactTime = timestamp - TraceAxisUtil.getTimestampMS(state.compactStarted, metadata);
			util.addNativeTimeDataPoint(state, GCLabels.COMPACT_TIMES, timestamp, compactTime);
			state.flushStarts();
		} else {
			handleLostData(timestamp, compactTimesData);
		}
	}
	
	/**
	 * Reports the intended kickoff value from params[1].
	 */
	void handleConcurrentKickoff(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		util.addHeapDataPoint(state, GCLabels.INTENDED_KICKOFF, timestamp, (Long)params[1]);
	}

	/**
	 * Builds a throwaway data point on the affected series' axis only to format the timestamp with
	 * units, then logs the message and adds it as a text entry to the GC builder so the gap shows
	 * in the output.
	 */
	private synchronized void handleLostData(double timestamp, TwoDimensionalDataBuilder impactedData) {
		String timeStamp = impactedData.getAxisPair().createDataPointBuilder(0, timestamp, 0.0, null).formatXWithUnits();
		String lostData = MessageFormat.format(Messages.getString("J9MMTraceParser.lost.data"), impactedData.getLabel(), timeStamp); //$NON-NLS-1$
		TRACE.fine(lostData);
		StringDataBuilder text = factory.createStringData(Messages.getString("J9MMTraceParser.lost.data.label")); //$NON-NLS-1$
		text.addValue(lostData);
		data.addData(text);
	}

	/**
	 * Flushes leftover starts, then keeps this point as the sweep start for endSweep.
	 */
	void startSweep(ThreadState state, TracePoint tracePoint) {
		// first flush any left over starts from the previous cycle
		state.flushStarts();
		state.sweepStarted = tracePoint;
	}


	/**
	 * Joins two values into a decimal number, padding the fractional part with leading zeros
	 * @param args the tracepoint parameters
	 * @param firstValueIndex index of the integral part
	 * @param secondValueIndex index of the fractional part
	 * @param padding minimum number of digits of the fractional part
	 * @return the combined value
	 */
	private double convertTwoLongsToDouble(Object[] args, int firstValueIndex, int secondValueIndex, int padding) {
		// Leading zeros keep the fraction's place value: 2 and 45 with padding 3 become "2.045",
		// not "2.45"; a fraction longer than the padding is used as is.
		String second, first = args[firstValueIndex].toString();
		second = args[secondValueIndex].toString();
		while (second.length() < padding) {
			second = ZERO + second;
		}
		return new Double(first + DOT + second);
	}

	/**
	 * Attempt to find the build date string within the VM string
	 * @param arg
	 * @return the first and best value that matches the regular expression, -1 otherwise
	 */
	protected static int getDate(String arg) {
		// always reset the pattern used
		Matcher matcher = DATE_REG_EX_COMP.matcher(arg);
		
		// find the first and best value for the date that matches the regular expression
		if (matcher.find()) {
			// The pattern accepts eight digits whose fifth is 0 or 1 and seventh is 0 to 3, e.g.
			// 20080401; the first match in the string is used.
			return new Integer(matcher.group(0)).intValue();
		}
		
		// return the invalid return string
		return -1;
	}

	/**
	 * Holds before-GC heap values from a start tracepoint until the matching end, when process
	 * reports them with the gencon mode current at that time.
	 */
	private class HeapValueHolding { //Used to hold data between before & after points
		double timestamp = 0;
		Long newspaceFree = null;
		Long newspaceTotal = null;
		Long oldspaceFree = null;

		HeapValueHolding(double time, Long newFreeSpaceIn, Long newTotalSpaceIn, Long oldFreeSpaceIn, Long oldTotalSpaceIn) {
			timestamp = time;
			newspaceFree = newFreeSpaceIn;
			newspaceTotal = newTotalSpaceIn;
			oldspaceFree = oldFreeSpaceIn;
		}

		void process(ThreadState state,boolean isGencon) {
			if (isGencon) {
				// Unboxing here and in the sum below needs non-null values; a nursery total of 0
				// skips only the free nursery point.
				if (newspaceTotal > 0) {
					// only report free nursery when there is a nursery
					util.addHeapDataPoint(state, GCLabels.FREE_NURSERY_HEAP_BEFORE_GC, timestamp, newspaceFree);
				}
				util.addHeapDataPoint(state, GCLabels.FREE_TENURED_HEAP_BEFORE_GC, timestamp, oldspaceFree);
				// Free flat before is nursery free plus tenured free, e.g. 10 MB + 40 MB = 50 MB.
				util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_BEFORE_GC, timestamp, newspaceFree+oldspaceFree);
			} else {
				util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_BEFORE_GC,timestamp, oldspaceFree);
			}
		}
	}

	/**
	 * Caches filled by handleConcurrentStart, startSystemGC and handleAfStart; each end handler
	 * processes its cache and then sets it to null.
	 */
	HeapValueHolding concurrentHeapValueCache = null;
	HeapValueHolding sysGcHolding = null;
	private HeapValueHolding oldspaceHolding = null;


	/**
	 * A negative sequenceUID means this state has no current collection number; taking one lets
	 * end-only points still be grouped.
	 */
	private void checkSequenceNumber(ThreadState state) {
		if(state.sequenceUID < 0) {
			util.incrementSequenceNumber(state);
		}
	}

	/**
	 * Forwards the enabled flag to util when util exists.
	 */
	public void setEnabled(boolean enabled) {
		if(util != null) {
			util.setEnabled(enabled);
		}
	}
	
	/**
	 * Expects exactly four parameters; params 0 and 1 are the size and count thresholds.
	 */
	public void handleSetAllocationThreshold(ThreadState state, TracePoint tracePoint) {
		
		Object[] params = getTracepointParameters(tracePoint, 4);
		if (params == null) {
			return;
		}
		
		Long sizeThreshold = (Long) params[0];
		Long countThreshold = (Long) params[1];
		util.addAllocationThresholdSettings(state, sizeThreshold, countThreshold, true);
	}
	
	/**
	 * Three parameters: requested bytes, size threshold and count threshold; the thresholds are
	 * also stored as the current settings.
	 */
	public void handleAllocationThreshold(ThreadState state, TracePoint tracePoint, TraceMetaData metaData) {
		
		Object[] params = getTracepointParameters(tracePoint, 3);
		if (params == null) {
			return;
		}
		
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metaData);
		
		Long requestedBytes = (Long) params[0];
		Long sizeThreshold = (Long) params[1];
		Long countThreshold = (Long) params[2];
		
		util.addLargeAllocationDataPoint(state, GCLabels.OBJECT_ALLOCATION_THRESHOLD, timestamp, requestedBytes, sizeThreshold, countThreshold);
		util.addAllocationThresholdSettings(state, sizeThreshold, countThreshold, false);
	}
	
	/**
	 * Three parameters: requested bytes, thread name and thread ID.
	 */
	public void handleOutOfLineAllocation(ThreadState state, TracePoint tracePoint, TraceMetaData metaData) {
		
		Object[] params = getTracepointParameters(tracePoint, 3);
		if (params == null) {
			return;
		}
		
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metaData);
		
		Long requestedBytes = (Long) params[0];
		String threadName = (String) params[1];
		Long threadID = (Long) params[2];
		
		util.addOutOfLineAllocationDataPoint(state, timestamp, threadID, requestedBytes, threadName);
	}

	/**
	 * Increments the sequence number and keeps the start before checking params, so the pause is
	 * still timed when params are null; params[0] is the GC count.
	 */
	void handlePGCStart(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		util.incrementSequenceNumber(state);
		state.pgcCollectionStarted = tracePoint;
		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		long gcCount = (Long)params[0];
		util.addNumberDataPoint(state,GCLabels.GC_NUMBER_TUPLE,timestamp, gcCount);
		util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, timestamp, GCReasons.BALANCE_INT);
	}

	/**
	 * Reports free heap after all GCs (params[2]), size (params[3]) and live heap; the pause
	 * duration goes to both the pause series and the PGC cycle time series.
	 */
	void handlePGCEnd(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {

		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);

		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		long totalHeap = (Long)params[3];
		long freeHeap = (Long)params[2];
		
		util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, timestamp, Long.valueOf(freeHeap));
		util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, timestamp, Long.valueOf(totalHeap));
		util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, timestamp, Long.valueOf(totalHeap-freeHeap));

		TwoDimensionalDataBuilder pauseTimesData = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		if (state.pgcCollectionStarted != null) { // time the GC
			double pauseTime = timestamp - TraceAxisUtil.getTimestampMS(state.pgcCollectionStarted, metadata);
			util.addNativeTimeDataPoint(state, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, timestamp, pauseTime);
			util.addNativeTimeDataPoint(state,GCLabels.PGC_CYCLE_TIME, timestamp, pauseTime);
			state.flushStarts();
			state.pgcCollectionStarted = null;
		} else {
			handleLostData(timestamp, pauseTimesData);
		}

		util.addScopeDataPoint(state,GCLabels.GC_TYPE_RECORD, timestamp, GCType.PGC_INT);
	}

	/**
	 * Marks a GMP cycle start; handleGMPCycleEnd reports only when this was seen.
	 */
	void handleGMPCycleStart(ThreadState state, TracePoint tracePoint) {
		state.gmpCycleStarted = tracePoint;
	}

	void handleGMPCycleEnd(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		// Reports the increments counted since the cycle start, e.g. three increment starts give
		// 3; without a cycle start the count keeps growing into the next cycle.
		if (state.gmpCycleStarted != null) {
			util.addNumberDataPoint(state, GCLabels.GMP_COLLECTIONS, timestamp, gmpIncrementCount);
			gmpIncrementCount = 0;
			state.gmpCycleStarted = null;
		}
	}

	/**
	 * Each increment adds to the cycle total and takes its own sequence number before params are
	 * checked.
	 */
	void handleGMPIncrementStart(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {
		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		gmpIncrementCount++;

		util.incrementSequenceNumber(state);
		state.gmpCollectionStarted = tracePoint;

		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		long gcCount = (Long)params[0];
		util.addNumberDataPoint(state,GCLabels.GC_NUMBER_TUPLE,timestamp, gcCount);
		util.addReasonDataPoint(state, GCLabels.GC_REASON_RECORD, timestamp, GCReasons.BALANCE_INT);
	}

	/**
	 * Same as handlePGCEnd, but the duration also feeds the GMP incremental time series and the
	 * scope record is GMP.
	 */
	void handleGMPIncrementEnd(ThreadState state, TracePoint tracePoint, TraceMetaData metadata) {

		double timestamp = TraceAxisUtil.getTimestampMS(tracePoint, metadata);

		Object[] params = tracePoint.getParameters();
		if(params == null) {
			return;
		}
		long totalHeap = (Long)params[3];
		long freeHeap = (Long)params[2];
		
		util.addHeapDataPoint(state, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS, timestamp, Long.valueOf(freeHeap));
		util.addHeapDataPoint(state, GCLabels.FLAT_HEAP_SIZE, timestamp, Long.valueOf(totalHeap));
		util.addHeapDataPoint(state, GCLabels.LIVE_FLAT_HEAP_AFTER_GC, timestamp, Long.valueOf(totalHeap-freeHeap));

		TwoDimensionalDataBuilder pauseTimesData = util.getNativeTimeTwoDimensionalData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		if (state.gmpCollectionStarted != null) { // time the GC
			double pauseTime = timestamp - TraceAxisUtil.getTimestampMS(state.gmpCollectionStarted, metadata);
			util.addNativeTimeDataPoint(state, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS, timestamp, pauseTime);
			util.addNativeTimeDataPoint(state,GCLabels.GMP_INCREMENTAL_TIME, timestamp, pauseTime);
			state.flushStarts();
			state.gmpCollectionStarted = null;
		} else {
			handleLostData(timestamp, pauseTimesData);
		}

		util.addScopeDataPoint(state,GCLabels.GC_TYPE_RECORD, timestamp,GCType.GMP_INT);
	}
	
	/**
	 * Returns params only when their count equals expectedLength; a mismatch, e.g. three where
	 * four are expected, logs a warning with the tracepoint ID and component and returns null so
	 * the caller skips the point.
	 */
	private Object[] getTracepointParameters(TracePoint tracePoint, int expectedLength) {
		
		Object[] params = tracePoint.getParameters();
		if (params == null) {
			return null;
		}
		int actualLength = params.length;
		if (actualLength != expectedLength) {
			TRACE.log(Level.WARNING, Messages.getString("J9MMTraceParser.check.parameters"), new Object[] { tracePoint.getID(), tracePoint.getComponent(), actualLength, expectedLength });
			return null;
		}
		return params;
	}

}
