/*
 * Turns tracepoints of the "mt" component into chart data. handleTraceStart must run first to
 * build the axis pair that every timeline and point shares. After that, handleTracePoint sends
 * entry ids 0 to 5 to addMethodEntry and exit ids 6 to 11 to addMethodExit. Both methods file
 * points under a subsystem node, then a branch per qualified method name, then a timeline per
 * thread, creating each level the first time it is needed. Entries are pushed onto a per-timeline
 * stack in lastEntryPointMap, and each exit pops the latest one so the two can be linked and their
 * duration recorded.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.parser;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemData;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.methodtrace.Messages;
import com.ibm.java.diagnostics.healthcenter.methodtrace.MethodTraceLabels;
import com.ibm.java.diagnostics.healthcenter.methodtrace.data.MethodTraceEntryDataPoint;
import com.ibm.java.diagnostics.healthcenter.methodtrace.data.MethodTraceExitDataPoint;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MethodTrace tracepoint handler.
 * Extracts data from a string of postprocessed tracepoints 
 */
public class MethodTracePointHandler implements TracePointHandler, MethodTracePointConstants {

	private static final Logger TRACE = LogFactory.getTrace(MethodTracePointHandler.class);
	/**
	 * Remains null until handleTraceStart runs, so points created before then are given a null
	 * axis pair.
	 */
	private AxisPair axisPair;
	/**
	 * Incremented for every entry and exit point and never reset, so ids keep rising across trace
	 * starts.
	 */
	private int sequenceUID = 0;
	private static final DataFactory factory = DataFactory.getFactory();
	private static final String CLASSNAME = MethodTracePointHandler.class.getName();

	/**
	 * Entry points not yet exited, per thread timeline, latest first, so that the next exit on the
	 * same timeline is paired with the latest one; nested calls of the same method pair from the
	 * innermost out.
	 */
	private final Map<TwoDimensionalDataBuilder, Deque<MethodTraceEntryDataPoint>> lastEntryPointMap = new HashMap<TwoDimensionalDataBuilder, Deque<MethodTraceEntryDataPoint>>();
	
	/**
	 * Gaps in the stream add nothing. A lost exit therefore leaves its entry on the stack, and the
	 * next exit on that timeline takes it instead.
	 */
	@Override
	public void handleMissingData(DynamicSource source, TraceMetaData meta,
			TracedThread thread, double rawTimeStamp, int bytesMissing,
			DataBuilder data, OutputProperties props) {}
	
	/**
	 * Reuses the node stored under DATA_LABEL when it is a SubsystemDataBuilder; otherwise it
	 * creates a new node and attaches it, so the node appears only when the first matching
	 * tracepoint arrives.
	 */
	private SubsystemDataBuilder getMethodTraceSubsystemData(DataBuilder parentData) {
		SubsystemDataBuilder methodTraceData = null;
		DataBuilder existingData = parentData.getTopLevelData(MethodTraceLabels.DATA_LABEL);
		if(existingData instanceof SubsystemDataBuilder) {
			methodTraceData = (SubsystemDataBuilder) existingData;
		} else {
			methodTraceData = createMethodTraceSubsystemData();
			parentData.addData(methodTraceData);
		}
		return methodTraceData;
	}

	/**
	 * Sets a fixed perspective id; handleTraceStart deletes any existing node whose perspective id
	 * is null.
	 */
	private SubsystemDataBuilder createMethodTraceSubsystemData() {
			SubsystemDataBuilder methodTraceData = factory.createSubsystemData(
					MethodTraceLabels.DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.methodtrace.perspective.MethodTracePerspective");
		return methodTraceData;
	}
	
	public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tp,
			DataBuilder data, OutputProperties props) {
		assert(tp != null);
		String component = tp.getComponent();
		// Tracepoints from other components, and "mt" ids outside 0 to 11, are ignored.
		if ("mt".equals(component)) {
			int id = tp.getID();
			switch(id) {
			// method entry tracepoints
			case 0:
				//intentional fall-through
			case 1:
				//intentional fall-through
			case 2:
				//intentional fall-through
			case 3:
				//intentional fall-through
			case 4:
				//intentional fall-through
			case 5:
				addMethodEntry(tp, getMethodTraceSubsystemData(data), meta);
				break;
			// method exit tracepoints
			case 6:
				//intentional fall-through
			case 7:
				//intentional fall-through
			case 8:
				//intentional fall-through
			case 9:
				//intentional fall-through
			case 10:
				//intentional fall-through
			case 11:
				addMethodExit(tp, getMethodTraceSubsystemData(data), meta);
				break;
			}
		}
	}
	
	/**
	 * Requires at least three String parameters: class, method and signature. For example,
	 * "java/lang/String", "indexOf" and "(I)I" become "java.lang.String.indexOf(I)".
	 */
	private String createFullMethodName(Object[] params) {
		assert params.length >= 3;
		String clazzName = (String) params[0];
		String methodName = (String) params[1];
		String sig = (String) params[2];
		StringBuffer qualifiedMethodName = new StringBuffer(clazzName);
		qualifiedMethodName.append(".");
		qualifiedMethodName.append(methodName);
		//the signatures retrieved from the trace file contains the return value which is not needed 
		sig=sig.substring(0, sig.lastIndexOf(")")+1);
		qualifiedMethodName.append(sig);
		//the slashes in package paths need  to be replaced by dots 
		return qualifiedMethodName.toString().replaceAll("/", ".");
	}
	

	private void addMethodEntry(TracePoint tp, DataBuilder mtParentData, TraceMetaData meta) {
		Object[] parms = tp.getParameters();
		if (parms == null) {
			return;
		}
		String qualifiedMethodName = createFullMethodName(parms);
		// In event-only mode no point is added and nothing is pushed, so later exits find no entry
		// to pair with.
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		
		TracedThread thread = tp.getThread();
		StringDataBuilder methodNameBranch = getMethodBranch(mtParentData, qualifiedMethodName);
		TwoDimensionalDataBuilder threadTimeline = getTimeLine(methodNameBranch, thread);
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		MethodTraceEntryDataPoint entryPoint = new MethodTraceEntryDataPoint(sequenceUID++, timestamp, qualifiedMethodName, axisPair);
		entryPoint.setFullMethodName(createFullMethodName(parms));
		threadTimeline.addDataPointBuilder(entryPoint);
		// The stack belongs to a timeline that is specific to both method and thread, so an exit
		// of one method never pops an open entry of another.
		lastEntryPointMap.computeIfAbsent(threadTimeline, t -> new ArrayDeque<MethodTraceEntryDataPoint>()).push(entryPoint);
	}
	

	private void addMethodExit(TracePoint tp, DataBuilder mtParentData, TraceMetaData meta) {
		Object[] parms = tp.getParameters();
		if (parms == null) {
			return;
		}
		String qualifiedMethodName = createFullMethodName(parms);
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		TracedThread thread = tp.getThread();
		StringDataBuilder methodNameBranch = getMethodBranch(mtParentData, qualifiedMethodName);
		TwoDimensionalDataBuilder threadTimeline = getTimeLine(methodNameBranch, thread);
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		MethodTraceExitDataPoint exitPoint = new MethodTraceExitDataPoint(sequenceUID++, timestamp, qualifiedMethodName, axisPair);
		// The exit is added to the timeline whether or not an entry is found to pair with it.
		threadTimeline.addDataPointBuilder(exitPoint);
		Deque<MethodTraceEntryDataPoint> entryPoints = lastEntryPointMap.get(threadTimeline);
		// poll takes the most recently pushed entry, which is the innermost open call of this
		// method on this thread.
		MethodTraceEntryDataPoint entryPoint = entryPoints == null ? null : entryPoints.poll();
		if (entryPoint != null) {
			entryPoint.setActivityEndDataPoint(exitPoint);
			exitPoint.setActivityStartDataPoint(entryPoint);
			// With nested entries at 100.0 and 105.0 and exits at 110.0 and 120.0, the first exit
			// pairs with 105.0 for a duration of 5.0, and the second pairs with 100.0 for 20.0.
			double durationTime = exitPoint.getRawX() - entryPoint.getRawX();
			exitPoint.setDurationTime(durationTime);			
			exitPoint.setFullMethodName(createFullMethodName(parms));
		}
	}

	/**
	 * Looks the branch up by name and creates it the first time; the cast expects the child stored
	 * under that name to be a StringDataBuilder.
	 */
	private StringDataBuilder getMethodBranch(DataBuilder parentData, String methodName) {
		if (parentData.getData(methodName) == null) {
			StringDataBuilder methodBranch = factory.createStringData(methodName);
			parentData.addData(methodBranch);
		}
		return (StringDataBuilder) parentData.getData(methodName);
	}
	
	private TwoDimensionalDataBuilder getTimeLine(DataBuilder parentData, TracedThread thread) {
		assert(parentData != null);
		TwoDimensionalDataBuilder timeLine = null;
		// The timeline is keyed by thread id in hex, so id 255 becomes "ff", and two threads with
		// the same name stay separate. The thread name is used only as the label when the timeline
		// is first created.
		String id = Long.toHexString(thread.getThreadID());
		String label = thread.getThreadName();
		timeLine = (TwoDimensionalDataBuilder) parentData.getData(id);
		if (timeLine == null) {
			timeLine = new TwoDimensionalDataImpl(id, label, axisPair);
			parentData.addData(timeLine);
		}
		return timeLine;
	}	

	/**
	 * Must run before any tracepoint is handled because it builds the shared axis pair. It also
	 * removes a leftover method-trace node that has no perspective id.
	 */
	public void handleTraceStart(DynamicSource source, TraceMetaData meta,
			DataBuilder data, OutputProperties props) {
		final String METHODNAME = "handleTraceStart";
		TRACE.entering(CLASSNAME, "handleTraceStart");
		// Check if data has already been cleared before
		Data existingMethodTraceData = data.getTopLevelData(MethodTraceLabels.DATA_LABEL);
		if(existingMethodTraceData instanceof SubsystemData) {
			SubsystemData subsystemData = (SubsystemData)existingMethodTraceData;
			String perspectiveID = subsystemData.getPerspectiveID();
			// A node that has a perspective id is kept as it is.
			if(perspectiveID == null) {
				// In this case we're expecting save data but it's missing PespsectiveID - delete it 
				data.removeData(MethodTraceLabels.DATA_LABEL);
				if(TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
				}
			} 
		} 
		// A repeated start logs a warning but still replaces the pair; timelines created earlier
		// keep their old pair, and neither lastEntryPointMap nor sequenceUID is reset here.
		if(axisPair != null) {
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", Messages.getString("MethodTraceTracePointHandler.axis.pair.already.exists")); //$NON-NLS-1$
		}
		final XDataAxis xDataAxis = AxisUtil.prepareXAxis(props);
		final YDataAxis yDataAxis = AxisUtil.prepareBinaryAxis(props);
		axisPair = factory.createAxisPair(xDataAxis, yDataAxis);		
		TRACE.exiting(CLASSNAME, "handleTraceStart");
	}
}
