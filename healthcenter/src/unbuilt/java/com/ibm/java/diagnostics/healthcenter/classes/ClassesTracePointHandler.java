/*
 * Builds class-loading data from JVM trace points. handleTraceStart must run first: it clears
 * leftover classes data and creates the axis pair that later series and points use.
 * handleTracePoint keeps three tracepoints that report a class being loaded, directly or from the
 * shared class cache. For each, it finds or creates the classes subsystem and its LOADED_CLASSES
 * series, then calls addTracePoint. That method sends an event for each new class name and,
 * outside event-only mode, adds a chart point.
 */
package com.ibm.java.diagnostics.healthcenter.classes;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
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
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassLoadingDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassLoadingEvent;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassesInternalObject;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassesTracePointHandler implements TracePointHandler {
	private static final Logger TRACE = LogFactory.getTrace(ClassesTracePointHandler.class);
	private static final String CLASSNAME = ClassesTracePointHandler.class.getName();

	private OutputProperties props;
	private AxisPair axisPair = null;
	private XDataAxis xAxis = null;
	private static final DataFactory factory = DataFactory.getFactory();

	/**
	 * Static, so the repeated-name check spans every handler instance and every trace, not just
	 * the current one.
	 */
	private static String lastClassName = null;

	public void handleTraceStart(DynamicSource source, TraceMetaData meta, DataBuilder data, OutputProperties props) {
		final String METHODNAME = "handleTraceStart";
		TRACE.entering(CLASSNAME, "handleTraceStart");
		this.props = props;
		// Earlier data whose perspective ID is null counts as partly loaded and is removed before
		// new points arrive.
		Data existingClassesData = data.getTopLevelData(ClassesLabels.DATA_LABEL);
		// Tidy up partially loaded data
		if (existingClassesData instanceof SubsystemData) {
			SubsystemData subsystemData = (SubsystemData) existingClassesData;
			String perspectiveID = subsystemData.getPerspectiveID();
			if (perspectiveID == null){
				data.removeData(ClassesLabels.DATA_LABEL);
				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
				}
			}
		}
		// Existing axes mean a trace already started on this handler. They are replaced, and only
		// a warning is logged.
		if (xAxis != null){
			TRACE.logp(Level.WARNING, CLASSNAME, METHODNAME, "xAxis already exists");
		}
		xAxis = AxisUtil.prepareXAxis(this.props);
		YDataAxis yAxis = AxisUtil.prepareBinaryAxis(this.props);
		if (axisPair != null){
			TRACE.logp(Level.WARNING, CLASSNAME, METHODNAME, Messages.getString("ClassesTracePointHandler.axispair.exists"));
		}
		axisPair = factory.createAxisPair(xAxis,yAxis);

		TRACE.exiting(CLASSNAME, "handleTraceStart");
	}

	/**
	 * Returns the classes subsystem already under parentData when it is a SubsystemDataBuilder.
	 * Otherwise it creates one and adds it, so later calls on the same parent share that
	 * subsystem.
	 */
	protected SubsystemDataBuilder getClassesData(DataBuilder parentData) {
		SubsystemDataBuilder classesData;
		DataBuilder existingData = parentData.getTopLevelData(ClassesLabels.DATA_LABEL);
		if (existingData instanceof SubsystemDataBuilder) {
			classesData = (SubsystemDataBuilder)existingData;
		} else {
			classesData = createClassesData();
			parentData.addData(classesData);
		}
		
		return classesData;
	}
	
	private SubsystemDataBuilder createClassesData() {
		final String METHODNAME = "createClassesData";
		TRACE.entering(CLASSNAME, "createClassesData");

		// The subsystem carries the classes perspective ID, which handleTraceStart checks to tell
		// finished data from leftover data.
		SubsystemDataBuilder classesData = factory.createSubsystemData(ClassesLabels.DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.classes.perspective");

		TRACE.exiting(CLASSNAME, "createClassesData");
		return classesData;
	}
	
	public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tp, DataBuilder data, OutputProperties props) {
		final String METHODNAME = "handleTracePoint";
		String component = tp.getComponent();

		if ((("j9bcu".equals(component) && tp.getID() == 1))  // j9bcu 1: class loading
				|| (("j9shr".equals(component) && tp.getID() == 51))   // j9shr 51: shared class cache load
				|| (("j9shr".equals(component) && tp.getID() == 1326))) { //j9shr 1326: shared class cache load

			DataBuilder classesData = getClassesData(data); // Chart data builder for all data points
			DataBuilder classesLoadedData = classesData.getData(ClassesLabels.LOADED_CLASSES); // Chart data builder for loaded classes
			// The series uses the axis pair from handleTraceStart. In event-only mode it is never
			// attached, so a new one is made on each call, and addTracePoint adds no points to it.
			if (classesLoadedData == null) {
				classesLoadedData = new TwoDimensionalDataImpl(ClassesLabels.LOADED_CLASSES,axisPair);
				if (!MarshallerImpl.getMarshaller().isEventOnlyMode()){
					classesData.addData(classesLoadedData);
				}
			}
			addTracePoint(tp, classesLoadedData, meta);
		}
	}

	/**
	 * Missing trace bytes are ignored; no events or points are created for the gap.
	 */
	public void handleMissingData(DynamicSource source, TraceMetaData meta, TracedThread thread, double rawTimeStamp, int bytesMissing, DataBuilder data, OutputProperties props) {
	}

	private void addTracePoint(TracePoint tp, DataBuilder componentData, TraceMetaData meta) {
		// Converts the trace point's raw time to milliseconds using the trace metadata.
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		boolean loadedFromSharedClassesCache = false;
		String className;
		
		Object[] parms = tp.getParameters(); // Get the parameters
		// A trace point without parameters yields neither an event nor a point.
		if (parms == null) return; // No parameters to read the class name from


		// Shared cache tracepoints carry the class name as the first parameter
		if  ((tp.getID() == 51) || (tp.getID() == 1326)) {
			loadedFromSharedClassesCache = true;
			className = (String)parms[0];
		} else {
			// The direct load tracepoint, j9bcu 1, carries the class name as its second parameter.
			className = (String)parms[1];
		}
		
		// Ignore any trace points for a classname
		// which matches the last one we processed
		if (className.equals(lastClassName)) {
			lastClassName = className;
			return;
		}
		
		lastClassName = className;

		// The event is sent before the event-only check, so every non-repeated class reaches the
		// event handler in either mode.
		ClassesInternalObject classesEvent = new ClassesInternalObject((long) timestamp,className, loadedFromSharedClassesCache);
		MarshallerImpl.getMarshaller().getClassesEventHandler().addEvent(classesEvent);

		if (MarshallerImpl.getMarshaller().isEventOnlyMode()){
			// event only so avoid the processing to create data points
			return;
		}

		// Add the parsed data point to the desired position in the componentData builder
		((TwoDimensionalDataBuilder)componentData).addDataPointBuilder(new ClassLoadingDataPointImpl(0, timestamp, axisPair,new ClassLoadingEvent(className, loadedFromSharedClassesCache)));	
	}
}
