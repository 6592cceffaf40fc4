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
 * Turns "mt" trace points into one branch per method and one timeline per thread under that
 * branch. It links each exit to the latest entry on the same timeline and records the duration.
 */
public class MethodTracePointHandler implements TracePointHandler, MethodTracePointConstants {
	private static final Logger TRACE = LogFactory.getTrace(MethodTracePointHandler.class);
	private AxisPair axisPair;
	/**
	 * Incremented for every entry and exit point, giving a single running order across all methods
	 * and threads.
	 */
	private int sequenceUID = 0;
	private static final DataFactory factory = DataFactory.getFactory();
	private static final String CLASSNAME = MethodTracePointHandler.class.getName();
	
	// This map is used to track the data points that represent the start of a given activity
	// Used when adding the tracepoint for the exit in order to set various fields and find the duration
	private final Map<TwoDimensionalDataBuilder, Deque<MethodTraceEntryDataPoint>> lastEntryPointMap = new HashMap<TwoDimensionalDataBuilder, Deque<MethodTraceEntryDataPoint>>();
	
	@Override
	public void handleMissingData(DynamicSource dynamicSource, TraceMetaData metaData, TracedThread thread, double timestamp, int delta, DataBuilder top, OutputProperties preferences) {
		// No missing data handling for method trace data
	}
	
	/**
	 * Retrieves the MethodTrace subsystem data from the given top level node. If this does not already exist,
	 * creates it and adds it
	 * 
	 * @param topLevel The node whose data we are interested in
	 * @return The MethodTrace subsystem data
	 */
	private SubsystemDataBuilder getMethodTraceSubsystemData(DataBuilder topLevel) {	
		SubsystemDataBuilder subsystem;
		
		// The subsystem node is reused if present. Otherwise it is created and added on the first
		// method trace point.
		DataBuilder found = topLevel.getTopLevelData(MethodTraceLabels.DATA_LABEL);

		if(found instanceof SubsystemDataBuilder){
			subsystem = (SubsystemDataBuilder) found;
		}else{
			subsystem = createMethodTraceSubsystemData();
			topLevel.addData(subsystem);
		}
		return subsystem;
	}
	
	/**
	 * Creates a new subsystem data node with the correct data and perspective labels, to use for holding
	 * a representation of the MethodTrace data
	 * 
	 * @return the new subsystem data builder
	 */
	private SubsystemDataBuilder createMethodTraceSubsystemData() {
		final String id = "com.ibm.java.diagnostics.healthcenter.methodtrace.perspective.MethodTracePerspective";
		return factory.createSubsystemData(MethodTraceLabels.DATA_LABEL, id);
	}
	
	@Override
	public void handleTracePoint(DynamicSource dynamicSource, TraceMetaData metaData, TracePoint tracePoint, DataBuilder top, OutputProperties preferences) {
		assert tracePoint != null;
		String component = tracePoint.getComponent();
		
		// Points from other components are ignored. For "mt", IDs 0-5 are entries and 6-11 are
		// exits, and any other ID is ignored.
		if ("mt".equals(component)) { //$NON-NLS-1$
			switch(tracePoint.getID()) {
				// method entry trace points
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					addMethodEntry(tracePoint, getMethodTraceSubsystemData(top), metaData);
					break;
					
				// method exit trace points
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
					addMethodExit(tracePoint, getMethodTraceSubsystemData(top), metaData);
					break;
			}		
		}
	} 
	
	/**
	 * Builds "class.method(args)" with every "/" turned into ".". The return type after the last
	 * ")" is dropped. For example, "java/lang/String", "valueOf", "(I)Ljava/lang/String;" gives
	 * "java.lang.String.valueOf(I)". A signature without ")" contributes nothing.
	 */
	private String createFullMethodName(Object[] parameters) {
		assert(parameters.length >= 3);
		
		final String className = (String) parameters[0];
		final String methodName = (String) parameters[1];
		final String methodSignature = (String) parameters[2];
		
		StringBuffer buf = new StringBuffer(className);
		buf.append(".");
		buf.append(methodName);
		buf.append(methodSignature.substring(0, methodSignature.lastIndexOf(")")+1));

		final String fullName = buf.toString().replaceAll("/", ".");
		return fullName;
	}
	
	private void addMethodEntry(TracePoint tp, DataBuilder host, TraceMetaData metaData) {
		Object[] parameters = tp.getParameters();
		if (parameters != null) {
			String methodName = createFullMethodName(parameters);
			TracedThread thread = tp.getThread();
						
			StringDataBuilder methodBranch = getMethodBranch(host, methodName);
			TwoDimensionalDataBuilder timeLine = getTimeLine(methodBranch, thread);
			double timestampMS = TraceAxisUtil.getTimestampMS(tp, metaData);
	
			// axisPair comes from handleTraceStart, so entries added before a trace start get a
			// null pair.
			MethodTraceEntryDataPoint entry = new MethodTraceEntryDataPoint(sequenceUID++, timestampMS, methodName, axisPair);
			entry.setFullMethodName(createFullMethodName(parameters));
			timeLine.addDataPointBuilder(entry);
			
			// Put this entry into the last entry map so if the exit is called later we can appropriately set both ends of the entry/exit pair
			lastEntryPointMap.computeIfAbsent(timeLine, t -> new ArrayDeque<MethodTraceEntryDataPoint>()).push(entry);
		}
	}
	
	private void addMethodExit(TracePoint tp, DataBuilder host, TraceMetaData metaData) {
		Object[] parameters = tp.getParameters();
		if (parameters != null) {
			String methodName = createFullMethodName(parameters);
			TracedThread thread = tp.getThread();
			
			StringDataBuilder methodBranch = getMethodBranch(host, methodName);
			TwoDimensionalDataBuilder timeLine = getTimeLine(methodBranch, thread);
			double timestampMS = TraceAxisUtil.getTimestampMS(tp, metaData);
			
			MethodTraceExitDataPoint exit = new MethodTraceExitDataPoint(sequenceUID++, timestampMS, methodName, axisPair);
			timeLine.addDataPointBuilder(exit);
			
			// The map holds the entries not yet exited per timeline, latest first, so recursive
			// calls of the same method on one thread pair from the innermost out.
			Deque<MethodTraceEntryDataPoint> entries = lastEntryPointMap.get(timeLine);
			MethodTraceEntryDataPoint entry = entries == null ? null : entries.poll();
			// An exit with no earlier entry on its timeline is still plotted. It is left unlinked,
			// with no duration and no full method name.
			if (entry != null) {
				// We have found the entry, so set member variables of both the entry and exit for easy linkage
				entry.setActivityEndDataPoint(exit);
				exit.setActivityStartDataPoint(entry);
							
				// Calculate and set duration time in the exit node
				exit.setDurationTime(exit.getRawX() - entry.getRawX());
				// The duration is the difference between the exit and entry X values.
				exit.setFullMethodName(createFullMethodName(parameters));
			}
		}
	}
	
	private StringDataBuilder getMethodBranch(DataBuilder host, String methodName) {
		// Branches are keyed by the full method name, so overloads with different arguments get
		// separate branches.
		if (host.getData(methodName) == null) {
			StringDataBuilder branch = factory.createStringData(methodName);
			host.addData(branch);
		}
		return (StringDataBuilder)host.getData(methodName);
	}

	/**
	 * Retrieves (and creates if need be) a particular thread's timeline from the parent node
	 * 
	 * @param parent
	 *            The branch node for a particular method
	 * @param thread
	 *            The thread whose timeline we are interested in
	 * @return The timeline
	 */
	private TwoDimensionalDataBuilder getTimeLine(DataBuilder parent, TracedThread thread) {
		assert parent != null;
		TwoDimensionalDataBuilder timeLine = null;
		// Timelines are keyed by the hex thread ID, for example 255 gives "ff". The thread name is
		// only the display name.
		String id = Long.toHexString(thread.getThreadID());
		String name = thread.getThreadName();
		timeLine = (TwoDimensionalDataBuilder) parent.getData(id);

		if (timeLine == null) {
			timeLine = new TwoDimensionalDataImpl(id, name, axisPair);
			parent.addData(timeLine);
		}
		return timeLine;
	}
	
	@Override
	public void handleTraceStart(DynamicSource dynamicSource, TraceMetaData metaData, DataBuilder result, OutputProperties preferences) {
		TRACE.entering(CLASSNAME, "handleTraceStart");
		
		// Make sure postprocessed data is clear before we start
		DataBuilder node = result.getTopLevelData(MethodTraceLabels.DATA_LABEL);
        // A MethodTrace subsystem node with no perspective ID is treated as leftover
        // post-processed data and removed before new points arrive.
        if(node instanceof SubsystemData && ((SubsystemData) node).getPerspectiveID() == null){
        	// clear data left from the post-processing stage
        	result.removeData(MethodTraceLabels.DATA_LABEL);
        	if(TRACE.isLoggable(Level.FINE)){
        		TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
        	}
        }

		// A second start only logs a warning. The axis pair is then replaced, and points added
		// afterwards use the new pair.
		if (axisPair != null){
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", Messages.getString("MethodTraceTracePointHandler.axis.pair.already.exists"));
		}
		
		XDataAxis xAxis = AxisUtil.prepareXAxis(preferences); 
		YDataAxis yAxis = AxisUtil.prepareBinaryAxis(preferences);
		axisPair = factory.createAxisPair(xAxis, yAxis);
		
		TRACE.exiting(CLASSNAME, "handleTraceStart");
	}
}
