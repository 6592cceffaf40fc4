package com.ibm.java.diagnostics.healthcenter.gc.parser.j9;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ObjectAllocationEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ObjectAllocationInternalObject;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The top level MM trace handler. Holds a J9MMTraceParser and a ThreadState instance per traced thread.
 * It will create an instance of the correct MMTraceParser on receipt of an MM tracepoint.
 * MM tracepoints are collected per thread and parsed once a collection completes.
 */
public class J9MMTraceHandler implements TracePointHandler, DgTracePoints, MMTracePoints, TrcAuxTracePoints {

	private J9MMTraceParser parser;
	private DataBuilder data;
	private OutputProperties props;
	private TraceMetaData meta;
	private boolean isVMRealtime = false;
	private boolean is26vm = false;
	private boolean objectAllocationTriggered = false;
	private final static String CLASSNAME = J9MMTraceHandler.class.getName();
	public final static Logger TRACE = LogFactory.getTrace(J9MMTraceHandler.class);
	// Stuff the thread state instance in a map keyed on tracedThread

	private final Map<TracedThread, ThreadState> threadStateMap = new HashMap<TracedThread, ThreadState>();


	/**
	 * The arguments passed here are ignored; parsing uses the meta, data and props stored by
	 * handleTraceStart, which must therefore run before the first MM tracepoint arrives.
	 */
	@Override
	public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tp, DataBuilder data, OutputProperties props) {
		handleTracePoint(tp);
	}


	@Override
	public void handleTraceStart(DynamicSource source, TraceMetaData meta,
			DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME,"handleTraceStart");
        // These fields are kept for every later tracepoint, because the per-tracepoint overload
        // receives only the tracepoint itself.
        this.data = data;
        this.props = props;
        this.meta = meta;
		TRACE.exiting(CLASSNAME,"handleTraceStart");
	}

	private void initialiseParser(TraceMetaData meta, DataBuilder data, OutputProperties props) {
		// A new parser is built whenever there is no garbage collection top-level data yet, so it
		// is rebuilt on every MM tracepoint until that data exists.
		if (parser == null || data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION) == null) {
			if (J9MMJava5TraceParser.canParseThisVersion(meta.getVMVersion())) {
				parser = new J9MMJava5TraceParser(data, props, meta);
			} else {
				parser = new J9MMTraceParser(data, props, meta);

			}
		}
		/*
		 * Get the VM level and see if we're Realtime.
		 * The rootData might not be instantiated yet and might not have the variable set, in which case we look at the VMLevel in the metadata.
		 *
		 */
		if (this.meta.getVMVersion() != null) {
			VMLevelChecker checker = new VMLevelChecker(this.meta.getVMVersion());
			JVMDataImpl rootData = (JVMDataImpl) data.findRootData();
			if (checker.isVMRealtime() ||
					(rootData != null && rootData.isRealtimeVM())) {
				isVMRealtime = true;
			}
		}
	}

	/**
	 * Handle an incoming tracepoint. It will call an appropriate handleXXXX method
	 * depending on the component of the tracepoint passed.
	 * @param tracePoint
	 */
	public void handleTracePoint(TracePoint tracePoint) {
    	if (tracePoint == null) {
    		return;
    	}

		String component = tracePoint.getComponent();
		if (component == null) {
			return;
		} else  if (component.equals("j9mm")){
			handleJ9MMTracePoint(tracePoint);
		} else if (component.equals("omrmm")){
			handleOMRMMTracePoint(tracePoint);
		} else if (component.equals("dg")){
			handleDgTracePoint(tracePoint);
		} else if (component.equals("j9trc_aux")){
			// Only marks that a stack trace was seen for the cached allocation event; the event
			// stays cached.
			if (ObjectAllocationEventHandler.getCachedObject() != null){
				ObjectAllocationEventHandler.setStackTraceDetected(true);

			}
		} else {
			/*
			 * Any other component: pass on a cached object allocation event
			 * for which no stack trace was seen.
			 */
			ObjectAllocationInternalObject cachedOAEvent =  ObjectAllocationEventHandler.getCachedObject();
			// The cache is cleared only when the event is passed on; if a stack trace was seen,
			// the event and the flag both stay as they are.
			if ( cachedOAEvent != null && !ObjectAllocationEventHandler.isStackTraceDetected()){
				MarshallerImpl.getMarshaller()
					.getObjectAllocationEventHandler()
					.addEvent(cachedOAEvent);
				ObjectAllocationEventHandler.setCachedObject(null);
			}

		}
	}

	@Override
	public void handleMissingData(DynamicSource _source, TraceMetaData _meta, TracedThread thread,
			double rawTimeStamp, int bytesMissing, DataBuilder data, OutputProperties props) {
		/*
		 * If data is missing for a thread, just throw away this thread's data and start from scratch on the next collection.
		 * Without a thread, parse what every thread has collected so far and end their collections.
		 */
		if (thread == null) {
			// Each state is parsed and its buffer emptied, and the collection flag is cleared, so
			// the next start tracepoint begins a fresh collection.
			Iterator<ThreadState> iterator = threadStateMap.values().iterator();
			while (iterator.hasNext()) {
				ThreadState state = iterator.next();
				if (state != null) {
					parseGCTrace(state);
					state.reset();
					state.inCollection = false;
				}
			}
		} else {
			// The buffer is dropped and the collection flag cleared, so the next start
			// tracepoint begins a fresh collection.
			ThreadState state = getThreadState(thread);
			if (state != null) {
				state.reset();
				state.inCollection = false;
			}
		}

	}

	private void handleDgTracePoint(TracePoint tracePoint) {
		int id = tracePoint.getID();
		switch (id) {
		case 262:
			// If the thread has ended, we need to remove the state in case it restarts
			TracedThread thread = tracePoint.getThread();

			// Any tracepoints still buffered for this thread are dropped without being parsed.
			removeThreadState(thread);

			break;
		}
	}
	/**
	 * Handle JVM level tracepoint.
	 * This method knows what GC-type tracepoints the parsing methods want to see and passes them in as needed.
	 * @param tracePoint
	 */
	private void handleJ9MMTracePoint(TracePoint tracePoint) {
		initialiseParser(meta, data, props);
		int id = tracePoint.getID();
		TracedThread thread = tracePoint.getThread();
		ThreadState state = getThreadState(thread);

		switch (id) {

			// On non-realtime VMs, 50 and 131 fall through to the collection-start handling below.
			case 50:
			case 131:
				// Not a collection start on realtime VMs, otherwise treated like the starts below
				if (isVMRealtime) {
					break;
				}
			case 52:
			case 64:
			case 74:
			case 132:
			case 345:
			case 347:
			case 383:
			case 474:
				// The start must run before the add, so this tracepoint becomes the first buffered
				// one that handleCollectionEnd matches against.
				handleCollectionStart(state);
				state.addTracePoint(tracePoint);
				break;
			case 51:
				if (isVMRealtime) {
					break;
				}
				// The end tracepoint is added before the end check, so it is parsed together with
				// the rest of the collection.
				state.addTracePoint(tracePoint);
				// Parses only if the buffered collection began with 131 or 50.
				handleCollectionEnd(state, 131, 50);
				break;
			case 53:
			case 91:
			case 384:
				state.addTracePoint(tracePoint);
				handleCollectionEnd(state, 52, 383);
				break;
			case 65:
			case 560:
				state.addTracePoint(tracePoint);
				handleCollectionEnd(state, 64);
				break;
			case 68:
			case 69:
			case 70:
			case 71:
				state.addTracePoint(tracePoint);

				// Outside a collection these are parsed at once; inside one they wait for the
				// collection end.
				if (!state.inCollection) {
					parseGCTrace(state);
				}
				break;
			case 75:
				state.addTracePoint(tracePoint);
				handleCollectionEnd(state, 74, 132);
				break;
			case 133:
				handleCollectionStart(state);
				state.addTracePoint(tracePoint);
				break;
			case 134:
				state.addTracePoint(tracePoint);
				handleCollectionEnd(state, 133);
				break;

		///////// Allocation / Threshold /////////
			case 231:
				// Allocation threshold and out-of-line allocation tracepoints go straight to the
				// parser and are never buffered.
				parser.handleSetAllocationThreshold(state, tracePoint);
				break;
			case 234:
				parser.handleAllocationThreshold(state, tracePoint, meta);
				break;
			case 279:
			case 285:
				state.addTracePoint(tracePoint);

				if (!state.inCollection) {
					parseGCTrace(state);
				}
				break;
			case 280:
			case 286:
				state.addTracePoint(tracePoint);

				if (!state.inCollection) {
					parseGCTrace(state);
				}
				break;
			case 281:
				state.addTracePoint(tracePoint);
				break;
			case 282:
				state.addTracePoint(tracePoint);
				handleCollectionEnd(state, 281);
				break;
			case 346:
				state.addTracePoint(tracePoint);
				handleCollectionEnd(state, 345);
				break;
			case 348:
				state.addTracePoint(tracePoint);
				handleCollectionEnd(state, 347);
				break;
			case 395:
				parser.handleOutOfLineAllocation(state, tracePoint, meta);
				break;
			case 463:
			case 464:
				state.addTracePoint(tracePoint);
				if (!state.inCollection) {
					parseGCTrace(state);
				}
				break;
			case 469:
				// Once set, is26vm never goes back to false, and from then on the parse step
				// ignores 133 and 134.
				is26vm = true;
				handleCollectionStart(state);
				state.addTracePoint(tracePoint);
				break;

			case 470:
				is26vm = true;
				state.addTracePoint(tracePoint);
				handleCollectionEnd(state, 469);
				break;
			case 475:
				state.addTracePoint(tracePoint);
				handleCollectionEnd(state, 474);
				break;

		//////////// Unhandled TP /////////

			default:
				// If we didn't process the tracepoint, add it into the trace list anyway
				state.addTracePoint(tracePoint);

				break;
		}
	}
	/*
	 * Handle OMR MM tracepoints.
	 */
	private void handleOMRMMTracePoint(TracePoint tracePoint) {
		/*
		 * initialise the parser
		 */
		initialiseParser(meta, data, props);
		int id = tracePoint.getID();
		TracedThread thread = tracePoint.getThread();
		ThreadState state = getThreadState(thread);

		switch (id) {

		// OMR start and end ids come in pairs: 0/1, 10/11, 12/13 and 14/15.
		case 0:
				handleCollectionStart(state);
				state.addTracePoint(tracePoint);
				break;
		case 1:
			state.addTracePoint(tracePoint);
			handleCollectionEnd(state, 0);
			break;

		case 10:
				handleCollectionStart(state);
				state.addTracePoint(tracePoint);
				break;
		case 11:
			state.addTracePoint(tracePoint);
			handleCollectionEnd(state, 10);
			break;

		case 12:
				handleCollectionStart(state);
				state.addTracePoint(tracePoint);
				break;
		case 13:
			state.addTracePoint(tracePoint);
			handleCollectionEnd(state, 12);
			break;

		case 14:
				handleCollectionStart(state);
				state.addTracePoint(tracePoint);
				break;
		case 15:
			state.addTracePoint(tracePoint);
			handleCollectionEnd(state, 14);
			break;

		//////////// Unhandled TP /////////

		default:
			// If we didn't process the tracepoint, add it into the trace list anyway
			state.addTracePoint(tracePoint);

			break;
		}
	}

	/**
	 * If a start arrives while a collection is already open and has buffered tracepoints, nothing
	 * is discarded. The first buffered tracepoint stays the outer start, so for example a 52
	 * inside an open 133 is only parsed when 134 arrives.
	 */
	private void handleCollectionStart(ThreadState state) {
		TracePoint startPoint = state.getFirstTracePoint();

		if (startPoint == null || !state.inCollection) {
			// Discard anything gathered outside a collection before starting this one.
			state.reset();
		}
		state.inCollection = true;
	}

	/**
	 * The collection is parsed only when the first buffered tracepoint's id is one of
	 * startPointIds. For example, a 53 arriving after a buffered 133 start parses nothing, and the
	 * buffer keeps growing.
	 */
	private void handleCollectionEnd(ThreadState state, int... startPointIds) {
		if (state.inCollection) {
			TracePoint startPoint = state.getFirstTracePoint();
			if (startPoint != null) {
				int tpid = startPoint.getID();

				for (int startPointId : startPointIds) {
					if (tpid == startPointId) {
						parseGCTrace(state);
						state.inCollection = false;
						return;
					}
				}
			}
		} else {
			// Strange situation where we get a collection end without having seen the start.
			// Discard all tracepoint info in case something got broken.
			state.reset();
		}
	}

	/**
	 * Tracepoints are parsed in arrival order, and the buffer is then emptied.
	 */
	private void parseGCTrace(ThreadState state) {
		for (TracePoint tp : state.getTracePoints()) {

			// The component is never null here, because handleTracePoint returns early for a null
			// component. Components starting with "omr" use the OMR id table.
			if (tp.getComponent().startsWith("omr")){
				parseOMRMMTracePoint(state, tp);
			} else {
				parseJ9MMTracePoint(state, tp);
			}
		}
		state.reset();
	}

	private void parseJ9MMTracePoint(ThreadState state, TracePoint tracePoint) {
		int id = tracePoint.getID();

		switch (id) {
		case 50:
		case 131:
			// On realtime VMs the system GC start and end tracepoints are buffered but never
			// parsed.
			if (!isVMRealtime) {
				parser.startSystemGC(state, tracePoint, meta);
			}
			break;
		case 51:
			if (!isVMRealtime) {
				parser.endSystemGC(state, tracePoint, meta);
			}
			break;
		case 52:
			parser.startGlobalCollection(state, tracePoint, 3, 4, 5, meta);
			break;
		case 53:
			parser.endGlobalCollection(state, tracePoint, 5, 6, 7, 8, 9, 10, 11, meta);
			break;
		case 54:
			parser.startMark(state, tracePoint);
			break;
		case 55:
			parser.endMark(state,tracePoint, meta);
			break;
		case 56:
			parser.startSweep(state,tracePoint);
			break;
		case 57:
			parser.endSweep(state,tracePoint, meta);
			break;
		case 58:
			parser.startCompact(state, tracePoint);
			break;
		case 59:
			parser.endCompact(state,tracePoint, meta);
			break;
		case 60:
			parser.handleClassUnloadingStart(state, tracePoint);
			break;
		case 64:
			parser.startLocalCollection(state, tracePoint, meta);
			break;
		case 65:
		case 560:
			parser.endLocalCollection(state, tracePoint, meta);
			break;
		case 69:
			parser.handleConcurrentKickoff(state, tracePoint, meta);
			break;
		case 74:
			parser.startConcurrentCollection(state, tracePoint, meta);
			break;
		case 75:
			parser.endConcurrentCollection(state, tracePoint, meta);
			break;
		case 90:
			parser.completeGlobalCollection(state, tracePoint);
			break;
		case 91:
			parser.endGlobalCollection(state, tracePoint, 6, 7, 8, 9, 10, 11, 12, meta);
			break;
		case 94:
			parser.handleClassUnloadingEnd(state, tracePoint, meta);
			break;
		case 132:
			parser.handleConcurrentStart(state, tracePoint, meta);
			break;

		/////// Allocation Failure //////
		case 133:
			if (!is26vm){
				/*
				 * Handled through 469/470 once those have been seen
				 */
				parser.handleAfStart(state, tracePoint, meta);
			}
			break;
		case 134:
			if (!is26vm){
				/*
				 * Handled through 469/470 once those have been seen
				 */
				parser.handleAfEnd(state, tracePoint, meta);
			}
			break;
		case 135:
			parser.handleExclusiveAccess(state, tracePoint, meta);
			break;
		case 136:
			parser.handleCompactStart(state, tracePoint);
			break;
		case 137:
			parser.handleCompactEnd(state, tracePoint, meta);
			break;
		case 138:
			parser.handleReferenceCountAtStart(state, tracePoint, meta);
			break;
		case 139:
			parser.handleReferenceCountAtEnd(state, tracePoint, meta);
			break;
		case 279:
		case 285:
			parser.startSynchGC(state, tracePoint, meta);
			break;
		case 280:
		case 286:
			parser.endSynchGC(state, tracePoint);
			break;

		case 345:
			parser.handlePGCStart(state, tracePoint, meta);
			break;

		case 346:
			parser.handlePGCEnd(state, tracePoint, meta);
			break;

		case 347:
			parser.handleGMPIncrementStart(state, tracePoint, meta);
			break;
		case 348:
			parser.handleGMPIncrementEnd(state, tracePoint, meta);
			break;

		case 383:
			parser.startGlobalCollection(state, tracePoint, -1, 0, 1, meta);
			break;
		case 384:
			parser.endGlobalCollection(state, tracePoint, -1, 2, 3, 4, 5, 6, 7, meta);
			break;
		case 463:
			parser.handleGMPCycleStart(state, tracePoint);
			break;
		case 464:
			parser.handleGMPCycleEnd(state, tracePoint, meta);
			break;
		case 469:
			parser.handleAfStart(state, tracePoint, meta);
			break;
		case 470:
			parser.handleAfEnd(state, tracePoint, meta);
			break;
		case 474:
			parser.startGlobalCollection(state, tracePoint, -1, 0, -1, meta);
			break;
		case 475:
			parser.endNewFormatGlobalCollection(state, tracePoint, 2, 3, meta);
			break;
		default:
			break;
		}
	}
	private void parseOMRMMTracePoint(ThreadState state, TracePoint tracePoint) {
		/*
		 * decode the omr style tp
		 */
		int id = tracePoint.getID();

		switch (id) {

			case 0:
				parser.startSystemGC(state, tracePoint, meta);
				break;
			case 1:
				parser.endSystemGC(state, tracePoint, meta);
				break;
			case 4:
				parser.startMark(state, tracePoint);
				break;
			case 5:
				parser.endMark(state,tracePoint, meta);
				break;
			case 6:
				parser.startSweep(state,tracePoint);
				break;
			case 7:
				parser.endSweep(state,tracePoint, meta);
				break;
			case 10:
				parser.handleAfStart(state, tracePoint, meta);
				break;
			case 11:
				parser.handleAfEnd(state, tracePoint, meta);
				break;
			case 12:
				parser.handleAfStart(state, tracePoint, meta);
				break;
			case 13:
				parser.handleAfEnd(state, tracePoint, meta);
				break;
			case 14:
				parser.startGlobalCollection(state, tracePoint, -1, 0, 1, meta);
				break;
			case 15:
				parser.endNewFormatGlobalCollection(state, tracePoint, 2, 3, meta);
				break;
			case 16:
				parser.completeGlobalCollection(state, tracePoint);
				break;
			default:
			break;
		}

	}
	/**
	 * Never returns null, because a state is created on first use. A null thread maps to a single
	 * shared state, since HashMap accepts a null key.
	 */
	private ThreadState getThreadState(TracedThread thread) {
		// Get the an instance of the threadState class for this thread
		ThreadState state = threadStateMap.get(thread);

		if (state == null) {
			state = new ThreadState();
			threadStateMap.put(thread, state);
		}
		return state;
	}

	private void removeThreadState(TracedThread thread) {
		threadStateMap.remove(thread);
	}


}
