/*
 * Turns class-load trace points into class loading events and, unless the marshaller is in
 * event-only mode, into points in a loaded-classes series under the classes subsystem node.
 * handleTraceStart must run first: it saves the properties, drops classes data that has no
 * perspective ID, and builds the time-by-binary axis pair every later series and point uses.
 * handleTracePoint picks out three trace point kinds, finds or creates the subsystem and series,
 * and hands each point to addTracePoint. addTracePoint reads the class name and drops a point
 * whose name repeats the one just before it. getClassesData is also how the histogram parser
 * reaches the same subsystem node.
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
	 * Static, so the repeat check in addTracePoint compares against the last name seen by any
	 * instance, not only this one.
	 */
	private static String lastClassName = null;

	@Override
	public void handleTraceStart(DynamicSource source, TraceMetaData meta, DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "handleTraceStart");

		this.props = props;

		// Subsystem data made by createClassesData is given a perspective ID, so classes data
		// without one came from elsewhere and is removed so this trace starts fresh.
		Data existingClassesData = data.getTopLevelData(ClassesLabels.DATA_LABEL);
		if (existingClassesData instanceof SubsystemData) {
			SubsystemData subsystemData = (SubsystemData) existingClassesData;
			String perspectiveID = subsystemData.getPerspectiveID();
			if (perspectiveID == null) {
				// If the data in the builder was set by a post processor, the perspectiveID will not have been set
				data.removeData(ClassesLabels.DATA_LABEL);
				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
				}
			}
		}

		if (xAxis != null) {
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", "xAxis already exists");
		}
		// Axes are rebuilt at every trace start; an existing pair is only logged, then replaced.
		this.xAxis = AxisUtil.prepareXAxis(this.props);
		YDataAxis yAxis = AxisUtil.prepareBinaryAxis(this.props);
		if (axisPair != null) {
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart",
					Messages.getString("ClassesTracePointHandler.axispair.exists"));
		}
		this.axisPair = factory.createAxisPair(xAxis, yAxis);
		TRACE.exiting(CLASSNAME, "handleTraceStart");
	}

	protected SubsystemDataBuilder getClassesData(DataBuilder parentData) {
		SubsystemDataBuilder classesData;

		DataBuilder existingData = parentData.getTopLevelData(ClassesLabels.DATA_LABEL);
		// Reuses the top-level classes node when it is a builder, otherwise adds a new one, so
		// repeated calls with the same parent share one node.
		if (existingData instanceof SubsystemDataBuilder) {
			classesData = (SubsystemDataBuilder) existingData;
		} else {
			classesData = createClassesData();
			parentData.addData(classesData);
		}

		return classesData;
	}

	private SubsystemDataBuilder createClassesData() {
		TRACE.entering(CLASSNAME, "createClassesData");

		SubsystemDataBuilder classesData = factory.createSubsystemData(ClassesLabels.DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.classes.perspective"); //$NON-NLS-1$

		TRACE.exiting(CLASSNAME, "createClassesData");

		return classesData;
	}

	@Override
	public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tp, DataBuilder data,
			OutputProperties props) {
		TRACE.entering(CLASSNAME, "handleTracePoint");

		String component = tp.getComponent();
		// Only these are handled: ID 1 of j9bcu, and IDs 51 and 1326 of j9shr, which addTracePoint
		// marks as loaded from the shared classes cache.
		if ((("j9bcu".equals(component)) && (tp.getID() == 1)) ||
				(("j9shr".equals(component)) && (tp.getID() == 51)) ||
				(("j9shr".equals(component)) && (tp.getID() == 1326))) {
			DataBuilder classesData = getClassesData(data);

			DataBuilder classesLoadedData = classesData.getData(ClassesLabels.LOADED_CLASSES);
			if (classesLoadedData == null) {
				classesLoadedData = new TwoDimensionalDataImpl(ClassesLabels.LOADED_CLASSES, axisPair);
				// In event-only mode the series stays out of the tree, so a new detached one is
				// made for each trace point and never receives points.
				if (!MarshallerImpl.getMarshaller().isEventOnlyMode()) {
					// Don't create traditional data when running in event write mode
					classesData.addData(classesLoadedData);
				}
			}

			addTracePoint(tp, classesLoadedData, meta);
		}

		TRACE.exiting(CLASSNAME, "handleTracePoint");
	}

	@Override
	public void handleMissingData(DynamicSource source, TraceMetaData meta, TracedThread thread, double rawTimeStamp,
			int bytesMissing, DataBuilder data, OutputProperties props) {
		// No action
	}

	private void addTracePoint(TracePoint tp, DataBuilder componentData, TraceMetaData meta) {
		// Milliseconds; the event truncates this to a whole number while the data point keeps the
		// fraction.
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		boolean loadedFromSharedClassesCache = false;

		Object[] parms = tp.getParameters();

		if (parms == null) {
			return;
		}

		String className;
		// Shared-cache points carry the class name as their first parameter, others as their
		// second; the value must be a String or the cast throws.
		if ((tp.getID() == 51) || (tp.getID() == 1326)) {
			loadedFromSharedClassesCache = true;
			className = (String) parms[0];
		} else {
			className = (String) parms[1];
		}

		// Consecutive points A, A, B give events for A and B only; a name seen again after
		// another, as in A, B, A, is kept.
		if (className.equals(lastClassName)) {
			lastClassName = className;
			return;
		} else {
			lastClassName = className;
		}

		ClassesInternalObject cls = new ClassesInternalObject((long) timestamp, className, loadedFromSharedClassesCache);

		MarshallerImpl.getMarshaller().getClassesEventHandler().addEvent(cls);

		// The event is sent whatever the mode; only the data point is skipped in event-only mode.
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		((TwoDimensionalDataBuilder) componentData).addDataPointBuilder(
				new ClassLoadingDataPointImpl(0, timestamp, axisPair, new ClassLoadingEvent(className, loadedFromSharedClassesCache)));
	}
}
