/*
 * Turns JVM trace points about class loading and unloading into points on the loaded-classes chart
 * of the classes subsystem. handleTraceStart must run before any trace points arrive. It removes
 * stale top-level classes data and builds the axis pair that later charts and points use.
 * handleTracePoint keeps only three component and ID pairs, finds or creates the subsystem and
 * chart, and passes each kept point to addTracePoint. addTracePoint reads a class name and a load
 * or unload flag from the point's parameters. getClassesData is also called by
 * ClassHistogramParser, so both write into the same subsystem entry.
 */
package com.ibm.java.diagnostics.healthcenter.classes;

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
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassesTracePointHandler implements TracePointHandler {
	
	private static final Logger TRACE = LogFactory
			.getTrace(ClassesTracePointHandler.class);

	private static final String CLASSNAME = ClassesTracePointHandler.class
			.getName();
	
	/**
	 * Saved by handleTraceStart and used only there to build the axes.
	 */
	private OutputProperties props;
	/**
	 * Null until handleTraceStart runs; handleTracePoint and addTracePoint rely on it for every
	 * chart and point.
	 */
	private AxisPair axisPair = null;
	private XDataAxis xAxis = null;

	private static final DataFactory factory = DataFactory.getFactory();
	
	@Override
	public void handleTraceStart(DynamicSource source, TraceMetaData metadata,
			DataBuilder dataBuilder, OutputProperties props) {
		TRACE.entering(CLASSNAME, "handleTraceStart");
		this.props = props;
		DataBuilder existingData = dataBuilder.getTopLevelData(ClassesLabels.DATA_LABEL);
		// Classes data without a perspective ID is treated as leftover and removed; data made by
		// createClassesData carries an ID and is kept.
		if (existingData instanceof SubsystemData) {
			SubsystemData exData = (SubsystemData)existingData;
			if(exData.getPerspectiveID() == null) {
				dataBuilder.removeData(ClassesLabels.DATA_LABEL);
				if (TRACE.isLoggable(Level.FINE)){
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
				}
			}
		}
		
		// A repeated start only logs a warning; the axis is still rebuilt and replaced.
		if (xAxis != null) {
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", "xAxis already exists");
		}
		
		xAxis = AxisUtil.prepareXAxis(this.props);
		YDataAxis binaryAxis = AxisUtil.prepareBinaryAxis(this.props);
		
		
		if (axisPair != null) {
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", Messages.getString("ClassesTracePointHandler.axispair.exists"));
		}
		axisPair = factory.createAxisPair(xAxis, binaryAxis);

		TRACE.exiting(CLASSNAME, "handleTraceStart");
	}
	
	/**
	 * Returns the existing top-level classes subsystem; if nothing under that label is a
	 * SubsystemDataBuilder, a new one is created and added to the builder.
	 */
	protected SubsystemDataBuilder getClassesData(
			DataBuilder dataBuilder) {
		DataBuilder existingData = dataBuilder
				.getTopLevelData(ClassesLabels.DATA_LABEL);
		SubsystemDataBuilder result = null;
		if (existingData instanceof SubsystemDataBuilder) {
			result = (SubsystemDataBuilder) existingData;
		} else {
			result = createClassesData();
			dataBuilder.addData(result);
		}
		return result;

	}


	private SubsystemDataBuilder createClassesData() {
		TRACE.entering(CLASSNAME, "createClassesData");
		// The perspective ID set here is what handleTraceStart checks before deleting existing
		// data.
		SubsystemDataBuilder result = factory.createSubsystemData(
				ClassesLabels.DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.classes.perspective");  //$NON-NLS-1$
		TRACE.exiting(CLASSNAME, "createClassesData");
		return result;
	}

	@Override
	public void handleTracePoint(DynamicSource source, TraceMetaData metadata,
			TracePoint tracePoint, DataBuilder dataBuilder,
			OutputProperties props) {
		
		TRACE.entering(CLASSNAME, "handleTracePoint");
		
		
		String component = tracePoint.getComponent();
		
		boolean add = false;
		
		// Only these three component and ID pairs produce points; addTracePoint then tells loads
		// from unloads by ID alone, which works because the components were already checked here.
		if ("j9bcu".equals(component) && tracePoint.getID() == 1){
			add = true;
		} else if ("j9shr".equals(component) && tracePoint.getID() == 51){
			add = true;
		} else if ("j9shr".equals(component) && tracePoint.getID() == 1326){
			add = true;
		}
		
		if (add){
			DataBuilder subsystemDataBuilder = getClassesData(dataBuilder);
			
			DataBuilder classDataBuilder = subsystemDataBuilder.getData(ClassesLabels.LOADED_CLASSES);
			// The chart is created on the first accepted trace point and reused afterwards.
			if (classDataBuilder == null){
				classDataBuilder = new TwoDimensionalDataImpl(ClassesLabels.LOADED_CLASSES, axisPair);
				subsystemDataBuilder.addData(classDataBuilder);
			}
			
			addTracePoint(tracePoint, classDataBuilder, metadata);
		}
		
		TRACE.exiting(CLASSNAME, "handleTracePoint");
		
	}

	/**
	 * Gaps in the trace add nothing to the classes data.
	 */
	@Override
	public void handleMissingData(DynamicSource source, TraceMetaData metadata,
			TracedThread thread, double startTime, int indexAfterStart,
			DataBuilder dataBuilder, OutputProperties props) {
		
	}

	private void addTracePoint(TracePoint tracePoint, DataBuilder builder,
			TraceMetaData metadata) {
		// Timestamp in milliseconds, used as the point's x value.
		double ts = TraceAxisUtil.getTimestampMS(tracePoint, metadata);
		boolean unloading = false;
		Object[] params = tracePoint.getParameters();
		
		// A point with no parameters is dropped without being recorded.
		if (params == null){
			return;
		}
		
		String className;
		// For IDs 51 and 1326 the class name is parameter 0 and the point counts as an unload; for
		// j9bcu ID 1 it is parameter 1 and counts as a load. Both casts assume a String.
		if (tracePoint.getID() == 51 || tracePoint.getID() == 1326){
			unloading = true;
			className = (String)params[0];
		} else {
			 className = (String)params[1];
		}
		
		((TwoDimensionalDataBuilder)builder).addDataPointBuilder(
				new ClassLoadingDataPointImpl(0, ts, axisPair, new ClassLoadingEvent(className, unloading)));
	}

}
