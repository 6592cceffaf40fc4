/*
 * Turns a stream of JVM trace points into per-thread call stacks and a running count of stack
 * samples. handleTraceStart builds the axes, drops per-thread state and finds or creates the
 * method dictionary, which the point handlers use, so it must run before handleTracePoint. Each
 * point is routed by component: stack-start points close the thread's pending stack and open a new
 * one, continuation points append a frame, and j9vm and any other component close the stack.
 * Closed stacks go into a MethodTree in the profiling subsystem with the point's timestamp.
 * threadMap, the dictionary and the sample window are shared across all calls.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DictionaryDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsDataCorruptedException;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace collector for Profiling data.
 *
 */
public class ProfilingTracePointHandler implements TracePointHandler {
	
	/** Trace Logger */
	private static final Logger TRACE = LogFactory.getTrace(ProfilingTracePointHandler.class);
	
	/** Class name */
	private static final String CLASSNAME = ProfilingTracePointHandler.class.getName();

	/** X and Y axis extents */
	private AxisPair numberAxisPair = null;

	/** Data for the stack trace trace point */
	public static final String STACK_TRACE_TRACEPOINT = "j9jit.16";
	
	/** L10N string for checking parameters */
	static final String CHECK_PARAMETERS =  Messages.getString("ProfilingTracePointHandler.check.parameters"); //$NON-NLS-1$
	
	private static final DataFactory factory = DataFactory.getFactory();

	public final static int MAX_LABEL_LENGTH = 50;
	
	/** Map between threads and currently running methods */
	private Map<TracedThread, ThreadState> threadMap = new HashMap<TracedThread, ThreadState>();

	/** A method dictionary is used to store the method names, contains additional information over the stored methodDictionary. */
	private DictionaryDataBuilder<Long, Method> methodDictionary;
	
	/** Samples */
	int methodCount = 0;
	
	/**
	 * Width of one sampling window, in the units returned by TraceAxisUtil.getTimestampMS.
	 */
	long timeinterval = 2000;
	
	/**
	 * Start of the current sampling window; zero means no window has started yet, so the next
	 * start point opens one.
	 */
	double startTime = 0;
	
	@Override
	@SuppressWarnings("unused")

	public void handleTraceStart(DynamicSource source, TraceMetaData traceMetaData, DataBuilder dataModelRoot, OutputProperties props) {
	
		TRACE.entering(CLASSNAME, "handleTraceStart");

		/* If there is some postprocessed data then remove the profiling data. */

		DataBuilder subsystemDataBuilder = dataModelRoot.getTopLevelData(ProfilingLabels.DATA_LABEL);
		// A top-level entry under this label that is not ProfilingData is removed; a ProfilingData
		// entry or no entry at all is left alone.
		if (!(subsystemDataBuilder instanceof ProfilingData) && subsystemDataBuilder != null) {

			/* We've received some ProfilingData that hasn't been cleaned up. */
			dataModelRoot.removeData(ProfilingLabels.DATA_LABEL);
			
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data."); //$NON-NLS-1$
			}
		}


		// The axis pair is built once per handler and reused by later trace starts, so props from
		// the first start decide its settings.
		if (numberAxisPair == null) {

			/* Build the axes.
			 */
			XDataAxis xAxis = AxisUtil.prepareXAxis(props);
			YDataAxis yAxis = AxisUtil.prepareNumberAxis(props);
			numberAxisPair = factory.createAxisPair(xAxis, yAxis);

		}

		// Per-thread stacks from an earlier trace are dropped without being recorded, so no stack
		// spans two traces.
		threadMap.clear();
		
		// Must come before any point is handled, since every handler reads or writes
		// methodDictionary.
		createMethodDictionary(dataModelRoot);
		
		TRACE.exiting(CLASSNAME, "handleTraceStart");
	}
	
	public void handleTracePoint(DynamicSource source, TraceMetaData traceMetaData,
			TracePoint point, DataBuilder dataModelRoot, OutputProperties props) {

		
		TracedThread thread = point.getThread();

		ThreadState state;
		// Get-or-create: each traced thread gets one ThreadState, which the handlers later may
		// replace.
		if (!threadMap.containsKey(thread)) {
			state = new ThreadState();
			threadMap.put(thread, state);
		} else {
			state = threadMap.get(thread);
		}
		
		try {
			// A corrupted point is logged and skipped; whatever the handler did before throwing,
			// such as closing a stack, is kept.
			processTracePoint(point, state, dataModelRoot, props, traceMetaData);
		} catch (JavaDiagnosticsDataCorruptedException e) {
			TRACE.log(Level.WARNING, Messages.getString("ProfilingTracePointHandler.error.processing.trace"), e); //$NON-NLS-1$
		}
	}

	public void handleMissingData(
			@SuppressWarnings("unused") DynamicSource source, 
			@SuppressWarnings("unused") TraceMetaData traceMetaData,
			TracedThread thread, 
			@SuppressWarnings("unused") double deltaTimeMicrosecs, 
			@SuppressWarnings("unused") int sequenceNumber,
			@SuppressWarnings("unused") DataBuilder dataModelRoot, 
			@SuppressWarnings("unused") OutputProperties props) {

		// Stacks cleared here are discarded, not added to the method tree, because a gap in the
		// data leaves them incomplete.
		if (thread == null) {
			/* No thread given: clear everything */
			threadMap.clear();
		} else if (threadMap.containsKey(thread)) {
			/* Only clear the fragmented thread */
			ThreadState remove = threadMap.remove(thread);
			if(remove != null) {
				remove.clearStack();
			}
		}
	}
	
	/** 
	 * If a dictionary does not exist on the dataModelRoot then create one.
	 * @param dataModelRoot
	 */
	private void createMethodDictionary(DataBuilder dataModelRoot) {
		DataBuilder data = dataModelRoot.getData(ProfilingLabels.METHOD_DICTIONARY);
		// Also true when no data exists under the label, since null is not an instance of any
		// type.
		if(! (data instanceof DictionaryDataBuilder<?>)) {
			methodDictionary = new MethodDictionaryDataImpl(ProfilingLabels.METHOD_DICTIONARY);
			dataModelRoot.addData(methodDictionary);	
		} else {
			// Unchecked cast: an existing dictionary is assumed to map method IDs to Method
			// objects.
			methodDictionary = (DictionaryDataBuilder<Long, Method>) data;
		}
	}
	

	/** Returns the profiling data for these traces, creating it if it is not present yet */
	private SubsystemDataBuilder getProfilingData(DataBuilder dataModelRoot, OutputProperties props, TraceMetaData meta) {
		
		SubsystemDataBuilder profilingData;
		DataBuilder subsystem = dataModelRoot.getTopLevelData(ProfilingLabels.DATA_LABEL);

		// The profiling subsystem is created lazily, on the first stack that has at least one
		// frame.
		if (subsystem instanceof ProfilingDataImpl) {
			/* The subsystem data already exists. */
			profilingData = (ProfilingDataImpl) subsystem;
		} else {
			/* There is no profiling data yet. */
			profilingData = createProfilingData(props, meta);
			dataModelRoot.addData(profilingData);
		}
		return profilingData;
	}

	/** Creates the top level call trace data holder */
	private SubsystemDataBuilder createProfilingData(OutputProperties props, TraceMetaData meta) {
		TRACE.entering(CLASSNAME, "createProfilingData"); //$NON-NLS-1$
		StringDataBuilder versionData = null;
		// Without metadata no version entry is built, and versionData stays null when added below.
		if(meta != null) {
			versionData = factory.createStringData(UnitLabels.VERSION);
			versionData.addValue(meta.getVMVersion());
		} else {
			TRACE.logp(Level.WARNING, CLASSNAME, "createProfilingData", Messages.getString("ProfilingTracePointHandler.no.trace")); //$NON-NLS-1$
		}
		
		SubsystemDataBuilder profilingData = new ProfilingDataImpl();
		MethodTree tree = new MethodTree(props, meta);
		profilingData.addData(versionData);
		profilingData.addData(tree);
		
		TRACE.exiting(CLASSNAME, "createProfilingData"); //$NON-NLS-1$
		
		return profilingData;
	}
	
	private void processTracePoint(TracePoint point, ThreadState state, DataBuilder dataModelRoot, OutputProperties props, TraceMetaData meta) throws JavaDiagnosticsDataCorruptedException {
		String component = point.getComponent();
		// Routing by component: "omrti" and "j9jit" points build stacks, while every other
		// component, j9vm included, ends the thread's current stack.
		if("omrti".equals(component)) { //$NON-NLS-1$
			handleOMRTracePoint(point, state, dataModelRoot, props, meta);
		} else if("j9jit".equals(component)) { //$NON-NLS-1$
			handleJITTracePoint(point, state, dataModelRoot, props, meta);
		} else {
			if("j9vm".equals(component)) { //$NON-NLS-1$
				handleVMTracePoint(point);
			}
			// Runs after handleVMTracePoint, so a j9vm point both records method names and closes
			// the stack.
			terminateStackTrace(point,  dataModelRoot, props, meta);
		}
	}


	
	
	private void handleVMTracePoint(TracePoint point) throws JavaDiagnosticsDataCorruptedException {
		Method m = null;
		switch(point.getID()) {
		// Parameters are class name, method name, signature and method ID, in that order.
		case 333:
			Object[] parameters = point.getParameters();
			if(parameters == null) {
				return;
			}
			checkParameters(point, parameters, 4);
			String className = (String) parameters[0];
			String methodName = (String) parameters[1];
			String methodSig = (String) parameters[2];
			Long methodID = (Long)parameters[3];
			if(methodDictionary.get(methodID) == null) {
				m = new Method(className, methodName, methodSig, methodID);
				methodDictionary.put(methodID, m);
			} else {
				m = methodDictionary.get(methodID);
				// A Method created from an ID alone by a stack point has no class name; naming it
				// in place also names every stack frame already holding that same object.
				if(m != null && m.getClassName() == null) {
					m.setName(className, methodName, methodSig);
				}
			}	
			break;
		}
	}

	private void handleOMRTracePoint(TracePoint point, ThreadState state, DataBuilder dataModelRoot, OutputProperties props, TraceMetaData meta)
			throws JavaDiagnosticsDataCorruptedException {
		Method m = null;
		switch(point.getID()) {
		case 8: {
			Object[] parameters = point.getParameters();		
			// Called before the null check, so a start point without parameters still counts as a
			// sample.
			checkMethodProfileCount(point, dataModelRoot, meta);
			if(parameters == null) {
				return;
			}			
			checkParameters(point, parameters, 1);
			
			/* This trace point represents the beginning of the stack or the head
			 * of a thread context switch.  Handle both cases.
			 */
			terminateStackTrace(point, dataModelRoot, props, meta);
			// The old state was taken out of threadMap and recorded by terminateStackTrace;
			// rebinding the parameter makes setPreviousMethod below write to the fresh state.
			state = new ThreadState();
			TracedThread thread = point.getThread();
			threadMap.put(thread, state);
			Long methodID = (Long)parameters[0];
			m = methodDictionary.get(methodID);
			if(m == null) {
				m = new Method(methodID);		
				methodDictionary.put(methodID, m);
			}	
			state.setPreviousMethod(m);
			 
			break;
		}
		// A continuation point appends to the state found by handleTracePoint; if no start point
		// came first, that state was freshly made and this frame opens the stack.
		case 9: {
			Object[] parameters = point.getParameters();
			// As with the start point, a point without parameters is skipped.
			if(parameters == null) {
				return;
			}
			checkParameters(point, parameters, 1);
			Long methodID = (Long)parameters[0];
			m = methodDictionary.get(methodID);
			if(m == null) {
				m = new Method(methodID);		
				methodDictionary.put(methodID, m);
			}	
			state.setPreviousMethod(m);
			break;
		}}
	}

	private void handleJITTracePoint(TracePoint point, ThreadState state, DataBuilder dataModelRoot, OutputProperties props, TraceMetaData meta)
			throws JavaDiagnosticsDataCorruptedException {
		Method m = null;
		switch(point.getID()) {
		case 15:  {
			Object[] parameters = point.getParameters();		
			checkMethodProfileCount(point, dataModelRoot, meta);
			if(parameters == null) {
				return;
			}
			// At least three parameters are required, though only the first, the method ID, is
			// read.
			checkParameters(point, parameters, 3);
			
			/* This trace point represents the beginning of the stack or the head
			 * of a thread context switch.  Handle both cases.
			 */
			terminateStackTrace(point, dataModelRoot, props, meta);
			state = new ThreadState();
			TracedThread thread = point.getThread();
			threadMap.put(thread, state);
			Long methodID = (Long)parameters[0];
			m = methodDictionary.get(methodID);
			if(m == null) {
				m = new Method(methodID);		
				methodDictionary.put(methodID, m);
			}	
			state.setPreviousMethod(m);			 
			break;		
		}
		// This ID is the one named by STACK_TRACE_TRACEPOINT; it adds a frame the same way as the
		// "omrti" continuation point.
		case 16: {
			Object[] parameters = point.getParameters();		
			if(parameters == null) {
				return;
			}
			checkParameters(point, parameters, 3);
			Long methodID = (Long)parameters[0];
			m = methodDictionary.get(methodID);
			if(m == null) {
				m = new Method(methodID);		
				methodDictionary.put(methodID, m);
			}	
			state.setPreviousMethod(m);			 
			break;		
		}}
	}

	


	/**
	 * Counts start points per window. Example: start 1000, points at 1500, 2500 and 3100 give a
	 * count of 4; at 3100 the gap 2100 exceeds 2000, so 4 is stored, the count resets to 0 and the
	 * window restarts at 3100.
	 */
	private void checkMethodProfileCount(TracePoint point, DataBuilder dataModelRoot, TraceMetaData meta) {
		double timestamp = TraceAxisUtil.getTimestampMS(point, meta);
		if(startTime == 0) {
			startTime = timestamp; 
		}
		methodCount++;
		// The point that closes a window is counted in that window, and the new window starts at
		// its timestamp with a count of zero.
		if((timestamp - startTime) > timeinterval) {
			addMethodProfileCount(dataModelRoot, point, methodCount, meta);
			methodCount = 0;
			startTime = timestamp;
		}
	}

	/** Adds a data point to the profiling data subsystem. */
	private void addMethodProfileCount(DataBuilder dataModelRoot, TracePoint point, long value, TraceMetaData meta) {

		double timestamp = TraceAxisUtil.getTimestampMS(point, meta);

		DataBuilder data;
		TwoDimensionalDataBuilder profiling;
		SubsystemDataBuilder profilingSubsystem;

		String dataID = ProfilingLabels.METHOD_SNAPSHOT;

		// Counts are written under the JVMLabels.PROFILING subsystem; if it is absent, nothing is
		// recorded and the count is still reset by the caller.
		profilingSubsystem = (SubsystemDataBuilder) dataModelRoot.getTopLevelData(JVMLabels.PROFILING);
		
		if (profilingSubsystem != null) {
			// This is just a sanity check in case the subsystem doesn't exist.
			
			data = profilingSubsystem.getData(dataID);
			// The snapshot series is created on first use, with the shared numberAxisPair built in
			// handleTraceStart.
			if (data == null) {
				data = new TwoDimensionalDataImpl(dataID, numberAxisPair);
				profilingSubsystem.addData(data);
			}
	
			DataPointImpl dataPoint = new DataPointImpl(0, timestamp, value, numberAxisPair);
	
			profiling = (TwoDimensionalDataBuilder) data;
			profiling.addDataPointBuilder(dataPoint);
		}
	}


	/** Terminate the current stack trace.  To be called when we know no more data
	 * will be added to the stack from the current trace points (e.g. on a stack end
	 * trace point, or a thread switch). 
	 */
	private void terminateStackTrace(TracePoint point, DataBuilder dataModelRoot, OutputProperties props, TraceMetaData meta) {

		TracedThread thread = point.getThread();
		
		// Removing the state means the next point for this thread starts with a new ThreadState
		// unless a start point replaces it first.
		ThreadState state = threadMap.remove(thread);
		if(state == null) {
			// No stack has been recorded for this thread.
			return;
		}

		double timestamp = TraceAxisUtil.getTimestampMS(point, meta);

				
		List<Method> stack = state.getStack();

		
		// An empty stack is skipped, so a thread that only sent non-stack points never creates the
		// profiling subsystem.
		if (stack.size() > 0) {
			SubsystemDataBuilder profilingData = getProfilingData(dataModelRoot, props, meta);
			@SuppressWarnings({ "unchecked" })
			DataBuilder subData = profilingData.getData(ProfilingLabels.PROFILE_DATA);
			((MethodTree)subData).addCallStack(stack, timestamp);
		}

		// Clears the removed state, so a caller still holding it sees an empty stack with no
		// previous method.
		state.clearStack();
	}

	
	private void checkParameters(TracePoint point, Object[] parameters, int expectedParamCount) throws JavaDiagnosticsDataCorruptedException {
		// Only a shortage is rejected; extra parameters are allowed and ignored.
		if (parameters.length < expectedParamCount) {
			throw new JavaDiagnosticsDataCorruptedException(
					MessageFormat.format(
							CHECK_PARAMETERS,
							new Object[] {point.getID(), point.getComponent(), parameters.length} ), 0, 0, "");
		}
	}

}
