/*
 * Turns a stream of VM trace points into method-profiling data, keeping one ThreadState per traced
 * thread. The sampling points omrti 8 and j9jit 15 and 39 close that thread's current stack and
 * start a fresh state seeded with the sampled method. The follow-up points omrti 9 and j9jit 16,
 * 40 and 41 record further methods on the existing state through setPreviousMethod. Every other
 * trace point also closes the thread's stack, and j9vm 333 additionally names methods in a shared
 * id-to-method dictionary. A closed non-empty stack is sent as a profiling event and, outside
 * event-only mode, added to the MethodTree. handleTraceStart must run first, because it sets up
 * the dictionary and the axis pair used later.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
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
import com.ibm.java.diagnostics.common.datamodel.impl.data.JavaMethod;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ProfilingInternalObject;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProfilingTracePointHandler implements TracePointHandler {

	private static final String[] EMPTY_STRING_ARRAY = new String[0];

	private static final Logger TRACE = LogFactory
			.getTrace(ProfilingTracePointHandler.class);

	private static final String CLASSNAME = ProfilingTracePointHandler.class
			.getName();

	/**
	 * Built once by handleTraceStart and used as the axes of the method-snapshot series.
	 */
	private AxisPair numberAxisPair = null;

	public static final String STACK_TRACE_TRACEPOINT = "j9jit.16"; //$NON-NLS-1$

	static final String CHECK_PARAMETERS = Messages
			.getString("ProfilingTracePointHandler.check.parameters"); //$NON-NLS-1$

	private static final DataFactory factory = DataFactory.getFactory();

	public static final int MAX_LABEL_LENGTH = 50;

	/**
	 * Holds the open stack of each thread; terminateStackTrace removes the entry, so the thread's
	 * next trace point starts from a new state.
	 */
	private Map<TracedThread, ThreadState> threadMap = new HashMap<TracedThread, ThreadState>();

	/**
	 * Set by createMethodDictionary during handleTraceStart; all method lookups and inserts go
	 * through it.
	 */
	private DictionaryDataBuilder<Long, JavaMethod> methodDictionary;

	// Number of method profiling call during 2 seconds
	int methodCount = 0;

	/**
	 * Window in milliseconds over which sampling trace points are counted for the snapshot series.
	 */
	long timeinterval = 2000;

	/**
	 * A value of 0.0 means no sampling point has been seen yet, so the next one opens the window.
	 */
	double startTime = 0.0;

	public void handleTraceStart(DynamicSource source, TraceMetaData meta,
			DataBuilder data, OutputProperties props) {
		final String METHODNAME = "handleTraceStart";
		TRACE.entering(CLASSNAME, METHODNAME);

		// remove any existing data under the profiling label that isn't
		// ProfilingData
		Data existingProfilingData = data
				.getTopLevelData(ProfilingLabels.DATA_LABEL);
		// Only a ProfilingData object is kept; any other object under the label is replaced later
		// by getProfilingData.
		if (!(existingProfilingData instanceof ProfilingData)
				&& existingProfilingData != null) {
			data.removeData(ProfilingLabels.DATA_LABEL);
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data."); //$NON-NLS-1$
			}
		}

		// Axes are built only the first time, so property changes on later traces do not rebuild
		// them.
		if (numberAxisPair == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(props);
			YDataAxis numberAxis = AxisUtil.prepareNumberAxis(props);
			numberAxisPair = factory.createAxisPair(xAxis, numberAxis);
		}
		// Drops stacks left over from an earlier trace so they cannot merge with the new one.
		this.threadMap.clear();
		createMethodDictionary(data);
		TRACE.exiting(CLASSNAME, METHODNAME);
	}

	public void handleTracePoint(DynamicSource source, TraceMetaData meta,
			TracePoint tp, DataBuilder data, OutputProperties props) {
		final TracedThread thread = tp.getThread();

		ThreadState state;
		// Threads are registered lazily on their first trace point.
		if (!threadMap.containsKey(thread)) {
			state = new ThreadState();
			threadMap.put(thread, state);
		} else {
			state = threadMap.get(thread);
		}

		try {
			processTracePoint(tp, state, data, props, meta);
		} catch (JavaDiagnosticsDataCorruptedException e) {
			TRACE.log(
					Level.WARNING,
					Messages.getString("ProfilingTracePointHandler.error.processing.trace"), //$NON-NLS-1$
					e);
		}
	}

	public void handleMissingData(DynamicSource source, TraceMetaData meta,
			TracedThread thread, double rawTimeStamp, int bytesMissing,
			DataBuilder data, OutputProperties props) {

		if (thread == null) {
			/*
			 * If we can't identify which thread has missing data, we have to
			 * throw away all the current stacks.
			 */
			threadMap.clear();
		} else {
			// Only the affected thread's stack is discarded; its next trace point creates a new
			// state.
			if (threadMap.containsKey(thread)) {
				ThreadState state = threadMap.remove(thread);
				if (state != null) {
					state.clearStack();
				}
			}
		}
	}

	private void createMethodDictionary(DataBuilder data) {
		final DataBuilder thing = data
				.getData(ProfilingLabels.METHOD_DICTIONARY);
		// An existing dictionary is reused so methods named in earlier traces stay known;
		// otherwise a new one is created and attached.
		if (!(thing instanceof DictionaryDataBuilder)) {
			methodDictionary = new MethodDictionaryDataImpl(
					ProfilingLabels.METHOD_DICTIONARY);
			data.addData(methodDictionary);
		} else {
			methodDictionary = (DictionaryDataBuilder) thing;
		}
	}

	@SuppressWarnings("boxing")
	private SubsystemDataBuilder getProfilingData(DataBuilder parentData,
			OutputProperties properties, TraceMetaData meta) {
		final DataBuilder existingData = parentData
				.getTopLevelData(ProfilingLabels.DATA_LABEL);
		final SubsystemDataBuilder profilingData;
		// Reuses the profiling data already attached to this builder, otherwise creates and
		// attaches it once, so every stack goes into the same MethodTree.
		if (existingData instanceof ProfilingDataImpl) {
			profilingData = (ProfilingDataImpl) existingData;
		} else {
			profilingData = createProfilingData(properties, meta);
			parentData.addData(profilingData);
		}

		return profilingData;
	}

	@SuppressWarnings("boxing")
	private SubsystemDataBuilder createProfilingData(
			OutputProperties properties, TraceMetaData meta) {
		final String METHODNAME = "createProfilingData";
		TRACE.entering(CLASSNAME, METHODNAME);
		StringDataBuilder version = null;
		// The version entry is only built when trace metadata exists; without it, a warning is
		// logged.
		if (meta != null) {
			version = factory
					.createStringData(UnitLabels.VERSION);
			version.addValue(meta.getVMVersion());
		} else {
			TRACE.logp(Level.WARNING, CLASSNAME, "createProfilingData", Messages.getString("ProfilingTracePointHandler.no.trace")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		final SubsystemDataBuilder profilingData = new ProfilingDataImpl();
		final MethodTree tree = new MethodTree(properties, meta);

		profilingData.addData(version);
		profilingData.addData(tree);

		TRACE.exiting(CLASSNAME, METHODNAME);

		return profilingData;
	}

	private void processTracePoint(TracePoint tp, ThreadState myThread,
			DataBuilder data, OutputProperties properties, TraceMetaData meta)
			throws JavaDiagnosticsDataCorruptedException {
		final String component = tp.getComponent();
		// Dispatches on the component; only the omrti and j9jit points extend or restart a stack,
		// and every other component ends it.
		if ("omrti".equals(component)) { //$NON-NLS-1$
			handleOMRTracePoint(tp, myThread, data, properties, meta);
		} else if ("j9jit".equals(component)) { //$NON-NLS-1$
			handleJITTracePoint(tp, myThread, data, properties, meta);
		} else {
			if ("j9vm".equals(component)) { //$NON-NLS-1$
				// maps a method id to its Java class, name and signature
				handleVMTracePoint(tp);
			}

			/*
			 * Terminate the stack trace for any other trace point.
			 */
			terminateStackTrace(tp, data, properties, meta);

		}
	}

	private void handleVMTracePoint(TracePoint tp)
			throws JavaDiagnosticsDataCorruptedException {
		Object[] parameters = null;

		switch (tp.getID()) {

		/*
		 * Fires as methods are entered and associates Java
		 * class/method/signature names with method ids.
		 */
		case 333:
			parameters = tp.getParameters();
			if (parameters == null) {
				return;
			}

			checkParameters(tp, parameters, 3);

			final String className = (String) parameters[0];
			final String methodName = (String) parameters[1];
			final String signature = (String) parameters[2];
			final Long key = (Long) parameters[3];
			// An id seen first here gets a full JavaMethod. An id first created by a sampling
			// point, with only its number, gets its names filled in below.
			if (methodDictionary.get(key) == null) {
				JavaMethod newMethod = new JavaMethod(className, methodName,
						signature, key);

				methodDictionary.put(key, newMethod);

			} else {
				JavaMethod method = methodDictionary.get(key);
				// only fill in the name of a method whose class is not yet
				// known
				if (method != null && method.getClassName() == null) {

					method.setName(className, methodName, signature);
				}
			}

			break;
		}
	}

	private void handleOMRTracePoint(TracePoint tp, ThreadState state,
			DataBuilder data, OutputProperties properties, TraceMetaData meta)
			throws JavaDiagnosticsDataCorruptedException {
		Object[] parameters = null;
		switch (tp.getID()) {
		case 8:
			parameters = tp.getParameters();
			// The sample is counted for the snapshot rate before the parameter checks, so a sample
			// without parameters still counts.
			checkMethodProfileCount(tp, data, meta);

			if (parameters == null) {
				return;
			}
			checkParameters(tp, parameters, 1);

			// The previous stack is closed before a new state replaces it, so the new sample
			// starts with only the sampled method.
			terminateStackTrace(tp, data, properties, meta);
			final ThreadState newState = new ThreadState();
			final TracedThread traced = tp.getThread();
			threadMap.put(traced, newState);
			final Long omrmethod = (Long) parameters[0];
			JavaMethod samplePoint = methodDictionary.get(omrmethod);
			// Unknown ids get a JavaMethod carrying only the number; j9vm 333 or a later
			// dictionary lookup can name it.
			if (samplePoint == null) {
				samplePoint = new JavaMethod(omrmethod.longValue());
				methodDictionary.put(omrmethod, samplePoint);
			}
			newState.setPreviousMethod(samplePoint);
			break;
		case 9:
			parameters = tp.getParameters();
			if (parameters == null) {
				return;
			}
			checkParameters(tp, parameters, 1);
			final Long xomrmethod = (Long) parameters[0];
			JavaMethod xsamplePoint = methodDictionary.get(xomrmethod);
			if (xsamplePoint == null) {
				xsamplePoint = new JavaMethod(xomrmethod.longValue());
				methodDictionary.put(xomrmethod, xsamplePoint);
			}
			// Unlike case 8, this keeps the thread's current state and adds the method to it.
			state.setPreviousMethod(xsamplePoint);
			break;
		}
	}

	private void handleJITTracePoint(TracePoint tp, ThreadState state,
			DataBuilder data, OutputProperties properties, TraceMetaData meta)
			throws JavaDiagnosticsDataCorruptedException {
		Object[] parameters = null;
		switch (tp.getID()) {
		case 15:
		case 39:
			parameters = tp.getParameters();
			checkMethodProfileCount(tp, data, meta);

			if (parameters == null) {
				return;
			}
			// Point 15 must carry at least three parameters and point 39 at least one; only the
			// first is read as the method id.
			if (tp.getID() == 15) {
				checkParameters(tp, parameters, 3);
			} else {
				checkParameters(tp, parameters, 1);
			}

			terminateStackTrace(tp, data, properties, meta);
			final ThreadState newThread = new ThreadState();
			final TracedThread traced = tp.getThread();
			threadMap.put(traced, newThread);
			final Long j9method = (Long) parameters[0];
			JavaMethod samplePoint = methodDictionary.get(j9method);
			if (samplePoint == null) {
				samplePoint = new JavaMethod(j9method.longValue());
				methodDictionary.put(j9method, samplePoint);
			}
			newThread.setPreviousMethod(samplePoint);
			break;
		case 16:
			parameters = tp.getParameters();
			if (parameters == null) {
				return;
			}

			checkParameters(tp, parameters, 3);

			final Long xj9method = (Long) parameters[0];
			JavaMethod xsamplePoint = methodDictionary.get(xj9method);
			if (xsamplePoint == null) {
				xsamplePoint = new JavaMethod(xj9method.longValue());
				methodDictionary.put(xj9method, xsamplePoint);
			}
			state.setPreviousMethod(xsamplePoint);
			break;
		// Records two methods in order, the first parameter and then the second.
		case 40:
			parameters = tp.getParameters();
			if (parameters == null) {
				return;
			}

			checkParameters(tp, parameters, 2);

			final Long x40j9method = (Long) parameters[0];
			JavaMethod x40samplePoint = methodDictionary.get(x40j9method);
			if (x40samplePoint == null) {
				x40samplePoint = new JavaMethod(x40j9method.longValue());
				methodDictionary.put(x40j9method, x40samplePoint);
			}
			state.setPreviousMethod(x40samplePoint);

			final Long x40j9method2 = (Long) parameters[1];
			x40samplePoint = methodDictionary.get(x40j9method2);
			if (x40samplePoint == null) {
				x40samplePoint = new JavaMethod(x40j9method2.longValue());
				methodDictionary.put(x40j9method2, x40samplePoint);
			}
			state.setPreviousMethod(x40samplePoint);
			break;
		case 41:
			parameters = tp.getParameters();
			if (parameters == null) {
				return;
			}

			checkParameters(tp, parameters, 1);

			final Long x41j9method = (Long) parameters[0];
			JavaMethod x41samplePoint = methodDictionary.get(x41j9method);
			if (x41samplePoint == null) {
				x41samplePoint = new JavaMethod(x41j9method.longValue());
				methodDictionary.put(x41j9method, x41samplePoint);
			}
			state.setPreviousMethod(x41samplePoint);
			break;
		}
	}

	/**
	 * Example: startTime is 0 and the first sample arrives at 1000 ms, so the window starts there.
	 * Each sample adds one. A sample at 3001 ms is 2001 ms past the start, so the count including
	 * it is written and reset, and the window restarts at 3001.
	 */
	private void checkMethodProfileCount(TracePoint tp, DataBuilder data,
			TraceMetaData meta) {
		/*
		 * Update start time if it is first trace point
		 */
		final double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		if (startTime == 0.0) {
			startTime = timestamp;
		}

		methodCount++;

		if (timestamp - startTime > timeinterval) {
			addMethodProfileCount(data, tp, methodCount, meta);
			methodCount = 0;
			startTime = timestamp;
		}

	}

	/**
	 * A point is added only when top-level data under JVMLabels.PROFILING exists. The snapshot
	 * series is created on first use with numberAxisPair, and each point plots the count against
	 * its timestamp.
	 */
	private void addMethodProfileCount(DataBuilder data, TracePoint tp,
			long methodCount, TraceMetaData meta) {
		final double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		final String label = ProfilingLabels.METHOD_SNAPSHOT;
		/*
		 * Get 2d data for the method snapshot panel
		 */
		SubsystemDataBuilder profilingData = (SubsystemDataBuilder) data
				.getTopLevelData(JVMLabels.PROFILING);
		if (profilingData != null) {
			DataBuilder profileSnapshot = ((DataBuilder) profilingData).getData(label);
			if (profileSnapshot == null) {
				profileSnapshot = new TwoDimensionalDataImpl(label,
						numberAxisPair);
				profilingData.addData(profileSnapshot);
			}

			final DataPointBuilder point = new DataPointImpl(0, timestamp,
					methodCount, numberAxisPair);

			((TwoDimensionalDataBuilder) profileSnapshot)
					.addDataPointBuilder(point);
		}

	}

	private void terminateStackTrace(TracePoint tp, DataBuilder data,
			OutputProperties properties, TraceMetaData meta) {
		final TracedThread traced = tp.getThread();

		// Removing the state here ends the stack; a thread with no open state has nothing to
		// close.
		final ThreadState state = threadMap.remove(traced);

		if (state == null) {
			return;
		}

		final double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);

		final List<Method> stack = state.getStack();

		// process stack trace to event alone
		// stack.size()>0 to make sure we don't send an empty stack trace
		if (stack.size() > 0) {
			// The first stack entry is given to the event alongside the full call stack.
			Method[] callStack = stack.toArray(new Method[stack.size()]);
			ProfilingInternalObject profiling = new ProfilingInternalObject(
					(long) timestamp, callStack[0]);
			profiling.setCallStack(callStack);
			MarshallerImpl.getMarshaller().getProfilingEventHandler()
					.addEvent(profiling);

			// copy all method to a set so that we lookup only once for each
			// method
			if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
				Set<String> unknownMethods = new HashSet<String>();
				for (Method methodOnStack : callStack) {
					if (!methodOnStack.isNameKnown()) {
						unknownMethods.add(methodOnStack.getUniqueId());
					}
				}
				MethodDictionaryDataImpl methodDictionary = (MethodDictionaryDataImpl) data
						.getData(ProfilingLabels.METHOD_DICTIONARY);
				if (methodDictionary != null) {
					methodDictionary.lookup(unknownMethods
							.toArray(EMPTY_STRING_ARRAY));
				}
			}
		}

		// Outside event-only mode, the stack also goes into the MethodTree; getProfilingData
		// attaches the profiling data on first use.
		if (!MarshallerImpl.getMarshaller().isEventOnlyMode() && stack.size() > 0) {
			// Add to MethodTree Data Structure
			final SubsystemDataBuilder profilingData = getProfilingData(data,
					properties, meta);
			final MethodTree tree = (MethodTree) ((DataBuilder) profilingData)
					.getData(ProfilingLabels.PROFILE_DATA);
			tree.addCallStack(stack, timestamp);

		}
		// The state is already out of the map; clearing it empties the stack list that was handed
		// on above.
		state.clearStack();
	}

	/*
	 * Throws if the trace point has fewer parameters than expected.
	 */
	private void checkParameters(TracePoint tp, Object[] parameters,
			int expectedNumber) throws JavaDiagnosticsDataCorruptedException {
		// The message reports the trace point id, its component and the actual parameter count.
		if (parameters.length < expectedNumber) {
			throw new JavaDiagnosticsDataCorruptedException(
					MessageFormat.format(CHECK_PARAMETERS,
							new Object[] { tp.getID(), tp.getComponent(),
									parameters.length }), 0, 0, ""); //$NON-NLS-1$
		}

	}

}
