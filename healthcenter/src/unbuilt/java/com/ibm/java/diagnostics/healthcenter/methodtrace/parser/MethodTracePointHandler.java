/*
 * Turns trace points from the mt component into a data tree of method entry and exit events,
 * grouped first by qualified method name and then by thread. handleTraceStart must run first,
 * since it builds the axis pair given to every data point and timeline, and the axis pair is null
 * before it. handleTracePoint routes entry and exit IDs to addMethodEntry and addMethodExit. Both
 * share the sequence counter and a per-timeline stack of open entries, so each exit is linked to
 * the latest unmatched entry for the same method and thread.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.parser;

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

public class MethodTracePointHandler implements TracePointHandler, MethodTracePointConstants{

	private static final Logger TRACE = LogFactory.getTrace(MethodTracePointHandler.class);
    private AxisPair axisPair;
    /**
     * Advanced for every entry and exit point created, so entry and exit points draw distinct
     * values from one shared sequence.
     */
    private int sequenceUID = 0;
    private static final DataFactory factory = DataFactory.getFactory();
	private static final String CLASSNAME = MethodTracePointHandler.class.getName();
	/**
	 * Entry points not yet exited per timeline, latest first. A timeline is one method on one thread.
	 */
	private final Map<TwoDimensionalDataBuilder, Deque<MethodTraceEntryDataPoint>> lastEntryPointMap = new HashMap<TwoDimensionalDataBuilder, Deque<MethodTraceEntryDataPoint>>();

	public void handleMissingData(DynamicSource source, TraceMetaData meta, 
			TracedThread thread, double rawTimeStamp, int bytesMissing, 
			DataBuilder data, OutputProperties props) {
		// Do nothing on missing data
	}

	/**
	 * Finds the method trace subsystem node under the top-level data by its label, creating and
	 * attaching one on first use so that later trace points share it.
	 */
	private SubsystemDataBuilder getMethodTraceSubsystemData(DataBuilder parentData){
		SubsystemDataBuilder methodTraceData;
		DataBuilder existingData = parentData.getTopLevelData(MethodTraceLabels.DATA_LABEL);
		if (existingData instanceof SubsystemDataBuilder){
			// If there is an existing method trace SubsystemDataBuilder just use it
			methodTraceData = (SubsystemDataBuilder)existingData;
		}else{
			// Create a new method trace SubsystemDataBuilder if one does not exist
			methodTraceData = createMethodTraceSubsystemData();
			parentData.addData(methodTraceData);
		}
		return methodTraceData;
	}
	
	/**
	 * The node is tied to the method trace perspective by that class name string.
	 */
	private SubsystemDataBuilder createMethodTraceSubsystemData(){
		SubsystemDataBuilder methodTraceData = factory.createSubsystemData(
				MethodTraceLabels.DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.methodtrace.perspective.MethodTracePerspective");
		return methodTraceData;
	}

	public void handleTracePoint(DynamicSource source, TraceMetaData meta,
			TracePoint tp, DataBuilder data, OutputProperties props) {
		assert tp != null;
		String component = tp.getComponent();
		// Trace points from any other component, and IDs outside 0 to 11, have no effect.
		if ("mt".equals(component)){ //$NON-NLS-1$
			int id = tp.getID();
			switch(id) {
			// Method entry trace points
			case 0 : 
			case 1 : 
			case 2 : 
			case 3 : 
			case 4 : 
			case 5 :
				addMethodEntry(tp, getMethodTraceSubsystemData(data), meta);
				break; 
			// Method exit trace points
			case 6 : 
			case 7 : 
			case 8 : 
			case 9 : 
			case 10 : 
			case 11 :
				addMethodExit(tp, getMethodTraceSubsystemData(data), meta);
				break; 
			} 
		}
		
	}
	
	/**
	 * Builds a dotted qualified name from class, method and signature parameters, keeping the
	 * signature only up to its closing parenthesis. For example java/lang/String, valueOf and
	 * (I)Ljava/lang/String; become java/lang/String.valueOf(I) and then
	 * java.lang.String.valueOf(I). Slashes inside parameter types also become dots.
	 */
	private String createFullMethodName(Object[] params) {
	    assert params.length >= 3;
		// Parameters are class name, method name and method signature
		String clazzName = (String)params[0];
		String methodName = (String)params[1];
		String sig = (String)params[2];
		
		StringBuffer qualifiedMethodName = new StringBuffer(clazzName);
		qualifiedMethodName.append("."); //$NON-NLS-1$
		qualifiedMethodName.append(methodName);
		// With no closing parenthesis, lastIndexOf gives -1, so the substring is empty and the
		// signature is dropped.
		sig = sig.substring(0, sig.lastIndexOf(")")+1); //$NON-NLS-1$
		qualifiedMethodName.append(sig);
		
		return qualifiedMethodName.toString().replaceAll("/", "."); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private void addMethodEntry(TracePoint tp, DataBuilder mtParentData, TraceMetaData meta) {
	    Object[] parms = tp.getParameters();

	    // Null parameters skip the point without creating data or consuming a sequence number.
	    if(parms == null) {
	    	return;
	    }
	    String qualifiedMethodName = createFullMethodName(parms);
	    // Event-only mode stops before any branch, timeline or data point is created.
	    if (MarshallerImpl.getMarshaller().isEventOnlyMode()){
	    	return;
	    }
	    TracedThread thread = tp.getThread();
		StringDataBuilder methodNameBranch = getMethodBranch(mtParentData, qualifiedMethodName);
	    TwoDimensionalDataBuilder threadTimeline = getTimeLine(methodNameBranch, thread);
		// The entry's x value is the trace point time in milliseconds.
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);			
		MethodTraceEntryDataPoint entryPoint = new MethodTraceEntryDataPoint(sequenceUID++, timestamp, qualifiedMethodName, axisPair);
		entryPoint.setFullMethodName(createFullMethodName(parms));
		threadTimeline.addDataPointBuilder(entryPoint);
		// On recursive re-entry the next exit pairs with the innermost entry, the one after with
		// the entry outside it.
		lastEntryPointMap.computeIfAbsent(threadTimeline, t -> new ArrayDeque<MethodTraceEntryDataPoint>()).push(entryPoint);
    }
	
	private void addMethodExit(TracePoint tp, DataBuilder mtParentData, TraceMetaData meta) {
	    Object[] parms = tp.getParameters();
	    if(parms == null) {
	    	return;
	    }
	    
		String qualifiedMethodName = createFullMethodName(parms);
	    if (MarshallerImpl.getMarshaller().isEventOnlyMode()){
	    	return;
	    }
	    TracedThread thread = tp.getThread();
		StringDataBuilder methodNameBranch = getMethodBranch(mtParentData, qualifiedMethodName);
	    TwoDimensionalDataBuilder threadTimeline = getTimeLine(methodNameBranch, thread);
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);			
		// The exit is added to the timeline even when no entry is waiting to pair with it.
		MethodTraceExitDataPoint exitPoint = new MethodTraceExitDataPoint(sequenceUID++, timestamp, qualifiedMethodName, axisPair);
		threadTimeline.addDataPointBuilder(exitPoint);
		
		// Now pair with last entry point for this timeline
		Deque<MethodTraceEntryDataPoint> entryPoints = lastEntryPointMap.get(threadTimeline);
		MethodTraceEntryDataPoint entryPoint = entryPoints == null ? null : entryPoints.poll();
		if (entryPoint!=null) {
			entryPoint.setActivityEndDataPoint(exitPoint);
			exitPoint.setActivityStartDataPoint(entryPoint);
			// Computed as exit raw x minus entry raw x and stored only on the exit point.
			double durationTime = exitPoint.getRawX() - entryPoint.getRawX();
			exitPoint.setDurationTime(durationTime);
			exitPoint.setFullMethodName(createFullMethodName(parms));
	    }
	}	
	
	/**
	 * Looks up the child node named after the method and creates a string node for it on first
	 * sight. It returns the node through a second lookup, so the caller gets the node that is
	 * actually attached.
	 */
	private StringDataBuilder getMethodBranch(DataBuilder parentData, String methodName) {
		if (parentData.getData(methodName) == null){
			StringDataBuilder methodBranch = factory.createStringData(methodName);
			parentData.addData(methodBranch);
		}
		return (StringDataBuilder)parentData.getData(methodName);
	}
	
    /**
     * Keys each thread's timeline by the thread ID in hexadecimal, so ID 26 gives 1a, and labels
     * it with the thread name. On first use it creates a new timeline with the current axis pair
     * and attaches it.
     */
    private TwoDimensionalDataBuilder getTimeLine(DataBuilder parentData, TracedThread thread) {
    	assert parentData != null;
    	TwoDimensionalDataBuilder timeLine = null;
		String id = Long.toHexString(thread.getThreadID());
        String label = thread.getThreadName();
        Object data = (TwoDimensionalDataBuilder)parentData.getData(id);
        if (data == null) {
            // Do some timeline initialisation.
            data = new TwoDimensionalDataImpl(id, label, axisPair);
            parentData.addData((DataBuilder)data);
        }
        timeLine = (TwoDimensionalDataBuilder)data;
        return timeLine;
    }

	/**
	 * Prepares for a new trace by removing existing method trace data whose perspective ID is
	 * null. It then builds a fresh axis pair from the output properties, logging a warning first
	 * if one already exists.
	 */
	public void handleTraceStart(DynamicSource source, TraceMetaData meta,
			DataBuilder data, OutputProperties outputProps) {

		final String METHODNAME = "handleTraceStart"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, "handleTraceStart"); //$NON-NLS-1$
		
		// Check previously postprocessed data
		DataBuilder topLevelData = data.getTopLevelData(MethodTraceLabels.DATA_LABEL);
		if (topLevelData instanceof SubsystemData) {
			SubsystemData subsystemData = (SubsystemData) topLevelData;
			String perspectiveID =subsystemData.getPerspectiveID();
			if (perspectiveID ==null){
				data.removeData(MethodTraceLabels.DATA_LABEL);
				if (TRACE.isLoggable(Level.FINE)){
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data."); //$NON-NLS-1$
				}
			}
		}
		
		if(axisPair != null ) {
			TRACE.logp(Level.WARNING, CLASSNAME, METHODNAME, 
					Messages.getString("MethodTraceTracePointHandler.axis.pair.already.exists")); //$NON-NLS-1$
		}
		
		XDataAxis xDataAxis = AxisUtil.prepareXAxis(outputProps);
		YDataAxis yDataAxis = AxisUtil.prepareBinaryAxis(outputProps);
		axisPair = factory.createAxisPair(xDataAxis, yDataAxis);
		TRACE.exiting(CLASSNAME, "handleTraceStart"); //$NON-NLS-1$
	}
}
