/*
 * Turns method trace points from the mt component into a data tree: a subsystem node holds one
 * branch per qualified method name, and each branch holds one timeline per thread with entry and
 * exit data points. handleTraceStart must run first, since it builds the axis pair that new
 * timelines and points are given. handleTracePoint routes each point by ID to addMethodEntry or
 * addMethodExit. Those two share sequenceUID and lastEntryPointMap, so each exit is linked to the
 * latest unmatched entry on the same timeline and given the time between them.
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

/**
 * Handles Method Trace trace points. Method entry and exit events are added to a
 * per-method, per-thread timeline under the method trace subsystem data.
 * 
 */
public class MethodTracePointHandler implements TracePointHandler, MethodTracePointConstants {

  private static final Logger TRACE = LogFactory.getTrace(MethodTracePointHandler.class);
  
  private AxisPair axisPair;
  /**
   * One counter serves entry and exit points alike, so points get increasing numbers in the order
   * they arrive across all methods and threads.
   */
  private int sequenceUID = 0;

  private static final DataFactory factory = DataFactory.getFactory();
  private static final String CLASSNAME = MethodTracePointHandler.class.getName();

  /**
   * Entry points not yet exited, per thread timeline, latest first, so an exit is paired with the
   * entry most recently recorded on the same timeline and recursive calls pair from the innermost
   * out.
   */
  final private Map<TwoDimensionalDataBuilder, Deque<MethodTraceEntryDataPoint>> lastEntryPointMap = new HashMap<TwoDimensionalDataBuilder, Deque<MethodTraceEntryDataPoint>>();

  /**
   * A gap adds nothing, so an entry whose exit fell in a gap stays on its timeline's pending
   * stack.
   */
  public void handleMissingData(DynamicSource source, TraceMetaData meta, TracedThread thread, double rawTimeStamp, int bytesMissing, DataBuilder data,
      OutputProperties props) {
    // Ignore missing data
  }

  /**
   * Creates and returns a new MethodTraceSubsystemData if one doesn't already exist, otherwise returns the 
   * existing one.
   * @param parentData
   * @return the method trace subsystem data
   */
  private SubsystemDataBuilder getMethodTraceSubsystemData(DataBuilder parentData) {

    // The node found under DATA_LABEL is reused only when it is a SubsystemDataBuilder; otherwise
    // a fresh one is created and attached to parentData.
    SubsystemDataBuilder methodTraceData;
    DataBuilder existingData = parentData.getTopLevelData(MethodTraceLabels.DATA_LABEL);
    if (existingData instanceof SubsystemDataBuilder) {
      methodTraceData = (SubsystemDataBuilder) existingData;
    } else {
      methodTraceData = createMethodTraceSubsystemData();
      parentData.addData(methodTraceData);
    }
    return methodTraceData;
  }

  /**
   * Return a new MethodTraceSubsystemData 
   * @return - MethodTraceSubsystemDataImpl
   */
  private SubsystemDataBuilder createMethodTraceSubsystemData() {
    // handleTraceStart checks this perspective ID and removes method trace data that lacks one.
    SubsystemDataBuilder methodTraceData = factory.createSubsystemData(MethodTraceLabels.DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.methodtrace.perspective.MethodTracePerspective");
    return methodTraceData;
  }

  @Override
  public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tp, DataBuilder data, OutputProperties props) {
    assert (tp != null);

    String component = tp.getComponent();
    // Only the mt component is handled; IDs 0 to 5 are entries, 6 to 11 are exits, and any other
    // ID is ignored.
    if ("mt".equals(component)) {
      int id = tp.getID();
      switch (id) {
      // method entry events
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        addMethodEntry(tp, getMethodTraceSubsystemData(data), meta);
        break;
      // method exit events
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
        addMethodExit(tp, getMethodTraceSubsystemData(data), meta);
        break;
      default:
        break;
      }
    } 
  }

  /**
   * Build a qualified method name string from the parameters of a TracePoint. Convert the forward slash into
   * a .
   * 
   * @param params TracePoint params
   * @return the qualified method name
   */
  private String createFullMethodName(Object params[]) {
    // The first three parameters must be the class name, method name and signature, each a String,
    // because the casts below depend on it.
    assert (params.length >= 3);

    String clazzName = (String) params[0];
    String methodName = (String) params[1];
    String sig = (String) params[2];
    StringBuffer qualifiedMethodName = new StringBuffer(clazzName);
    qualifiedMethodName.append(".");
    qualifiedMethodName.append(methodName);
    // Example: "java/lang/String", "indexOf" and "(I)I" give "java/lang/String.indexOf" plus the
    // signature cut after its last ')' to "(I)". The return type is dropped. A signature with no
    // ')' gives lastIndexOf -1 and is cut to empty.
    sig = sig.substring(0, sig.lastIndexOf(")") + 1);
    qualifiedMethodName.append(sig);

    // replaceAll takes a regular expression, but a slash has no special meaning in one, so every
    // slash becomes a dot, giving "java.lang.String.indexOf(I)".
    return qualifiedMethodName.toString().replaceAll("/", ".");
  }

  private void addMethodEntry(TracePoint tp, DataBuilder mtParentData, TraceMetaData meta) {
    Object[] parms = tp.getParameters();
    if (parms == null)
      return;
   String qualifiedMethodName = createFullMethodName(parms);

    // In event-only mode the method returns here, after naming, so nothing is added to the tree or
    // to the pending stack.
    if (MarshallerImpl.getMarshaller().isEventOnlyMode())
      return;

    TracedThread thread = tp.getThread();

    StringDataBuilder methodNameBranch = getMethodBranch(mtParentData, qualifiedMethodName);
    
    // threadTimeline is a two-dimensional data
    TwoDimensionalDataBuilder threadTimeline = getTimeLine(methodNameBranch, thread);

    double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
    MethodTraceEntryDataPoint entryPoint = new MethodTraceEntryDataPoint(sequenceUID++, timestamp, qualifiedMethodName, axisPair);
    entryPoint.setFullMethodName(createFullMethodName(parms));
    threadTimeline.addDataPointBuilder(entryPoint);    		

    // The entry is pushed to the head of this timeline's stack, and the deque is created on the
    // first entry. Because the timeline is per method and per thread, the stack holds more than
    // one entry only when entries for that method on that thread outnumber their exits, as in
    // recursion.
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

    // threadTimeline is a two-dimensional data
    TwoDimensionalDataBuilder threadTimeline = getTimeLine(methodNameBranch, thread);

    double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
    MethodTraceExitDataPoint exitPoint = new MethodTraceExitDataPoint(sequenceUID++, timestamp, qualifiedMethodName, axisPair);

    threadTimeline.addDataPointBuilder(exitPoint);

    Deque<MethodTraceEntryDataPoint> entryPoints = lastEntryPointMap.get(threadTimeline);
    // poll takes the head, the most recently pushed entry. Example: entries at 10 and 20 ms, then
    // exits at 25 and 40 ms, pair 20 with 25 and 10 with 40. An exit with no pending entry is
    // still added to the timeline but gets no start link, duration or full method name.
    MethodTraceEntryDataPoint entryPoint = entryPoints == null ? null : entryPoints.poll();
    if (entryPoint != null) {
      entryPoint.setActivityEndDataPoint(exitPoint);
      exitPoint.setActivityStartDataPoint(entryPoint);

      // The duration is the difference of the two points' raw x values: an entry at 100.0 and an
      // exit at 112.5 give 12.5, which the summary post-processor labels as milliseconds.
      double durationTime = exitPoint.getRawX() - entryPoint.getRawX();
      exitPoint.setDurationTime(durationTime);
      exitPoint.setFullMethodName(createFullMethodName(parms));
    }

  }
  
  /**
   * The branch is looked up by method name and an empty one is added if absent. It is then looked
   * up again, so the returned node is whatever parentData holds under that name.
   */
  private StringDataBuilder getMethodBranch(DataBuilder parentData, String methodName) {
    if (parentData.getData(methodName) == null) {
      StringDataBuilder methodBranch = factory.createStringData(methodName);
      parentData.addData(methodBranch);
    } 
    return (StringDataBuilder) parentData.getData(methodName);
  }
  
  private TwoDimensionalDataBuilder getTimeLine(DataBuilder parentData, TracedThread thread) {
    assert (parentData != null);
    TwoDimensionalDataBuilder timeLine = null;
    // Timelines are keyed by the thread ID in hex, so thread 255 is stored as "ff", while the
    // thread name is only the display label; two threads with the same name stay apart.
    String id = Long.toHexString(thread.getThreadID());
    String label = thread.getThreadName();
    
    Object data = (TwoDimensionalDataBuilder) parentData.getData(id);

    if (data == null) {
      data = new TwoDimensionalDataImpl(id, label, axisPair);
      parentData.addData((DataBuilder) data);
    }	
    return (TwoDimensionalDataBuilder) data;
  }


  public void handleTraceStart(DynamicSource source, TraceMetaData meta, DataBuilder data, OutputProperties props) {
    //
    // If there is already method trace data present, has this data already been postprocessed?
    //
    TRACE.entering(CLASSNAME, "handleTraceStart");
    DataBuilder topLevelData = data.getTopLevelData(MethodTraceLabels.DATA_LABEL);
    // Existing method trace data without a perspective ID is removed before new points arrive.
    // Data made by createMethodTraceSubsystemData has one and is kept.
    if (topLevelData instanceof SubsystemData) {
      SubsystemData subsystemData = (SubsystemData)topLevelData;
      String perspectiveID = subsystemData.getPerspectiveID();
      // If this Data has no perspective ID then it hasn't been postprocessed yet, reject this Data
      if (perspectiveID == null) {
        data.removeData(MethodTraceLabels.DATA_LABEL);
        if (TRACE.isLoggable(Level.FINE)) {
          TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
        }
      }
    }
    // A repeated start only logs a warning before the axis pair is replaced. Points and timelines
    // already created keep the pair they were given, while new ones use the new pair.
    if (axisPair != null) {
      TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", Messages.getString("MethodTraceTracePointHandler.axis.pair.already.exists"));
    }
    XDataAxis xDataAxis = AxisUtil.prepareXAxis(props);
    YDataAxis yDataAxis = AxisUtil.prepareBinaryAxis(props);
    axisPair = factory.createAxisPair(xDataAxis, yDataAxis);
    TRACE.exiting(CLASSNAME, "handleTraceStart");
  }

}
