/*
 * Turns JVM trace points from the j9jit component into charted JIT data. handleTraceStart must run
 * first: it builds one shared X axis and four axis pairs held in fields. handleTracePoint then
 * routes each j9jit point by ID to a handler. Each handler finds or lazily creates the JIT
 * subsystem and a named two-dimensional series inside it, then appends one point at the trace
 * point's millisecond timestamp. Handlers that read parameters return without adding anything when
 * the point has none. Compilation hotness strings map to ordinals 0 to 5 and back through a pair
 * of converters.
 */
package com.ibm.java.diagnostics.healthcenter.jit;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemData;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.EventDataPoint;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;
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

import java.util.logging.Level;
import java.util.logging.Logger;

public class JITTracePointHandler implements TracePointHandler {

	private final static Logger TRACE = LogFactory.getTrace(JITTracePointHandler.class);
	private static final String CLASSNAME = JITTracePointHandler.class.getName();
	
	private static final DataFactory factory = DataFactory.getFactory();
	
	/**
	 * Output properties captured at trace start and used to prepare the axes.
	 */
	private OutputProperties props;

	/**
	 * These axis pairs are all null until handleTraceStart assigns them; every series and data
	 * point created later refers to one of them.
	 */
	private AxisPair axisPair = null;
	private AxisPair numberAxisPair = null;
	private AxisPair amountAxisPair = null;
	private AxisPair timeAxisPair = null;
	private XDataAxis xAxis = null;
	
	private final static String L_BRACKET = "(";
	private final static String DOT = ".";
	private final static String F_SLASH = "/";
	/**
	 * Returned by convertHotnessToString for any ordinal outside 0 to 5.
	 */
	private static String EMTPY_STRING = "";

	@Override
	public void handleTraceStart(DynamicSource dataSource, TraceMetaData metaData, DataBuilder dataBuilder, OutputProperties outputProperties) {
		TRACE.entering(CLASSNAME, "handleTraceStart");
		this.props = outputProperties;

		// JIT data that lacks a perspective ID is removed, so that getJITSubsystemData later
		// recreates the subsystem together with its perspective.
		DataBuilder subsystemData = dataBuilder.getTopLevelData(JVMLabels.JIT);
		/*
		 * Leftover JIT data without a perspective is an internal error.
		 * 
		 * Clean up the data so we can recreate the perspective fresh.
		 */
		if (subsystemData instanceof SubsystemData && ((SubsystemData)subsystemData).getPerspectiveID() == null) {
			dataBuilder.removeData(JVMLabels.JIT);
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
			}
		}

		// Both existing-axis checks only log a warning; the fields are overwritten regardless.
		if (xAxis != null) {
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", "xAxis already exists");
		}
		
		xAxis = AxisUtil.prepareXAxis(props);

		// The time axis is prepared from outputProperties directly; this is the same object as
		// props after the assignment above.
		YDataAxis yAxis1 = AxisUtil.prepareTimeAxis(outputProperties);
		YDataAxis yAxis2 = AxisUtil.prepareBinaryAxis(props);
		YDataAxis yAxis3 = AxisUtil.prepareNumberAxis(props);
		YDataAxis yAxis4 = AxisUtil.prepareAmountAxis(props);
	
		if (axisPair != null) {
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", Messages.getString("JITTracePointHandler.axis.pair.already.exists"));
		}
	
		// All four pairs share the single xAxis, so every JIT series is plotted against the same
		// time axis.
		axisPair = factory.createAxisPair(xAxis, yAxis2);
		numberAxisPair = factory.createAxisPair(xAxis, yAxis3);
		amountAxisPair = factory.createAxisPair(xAxis, yAxis4);
		timeAxisPair = factory.createAxisPair(xAxis, yAxis1);

		TRACE.exiting(CLASSNAME, "handleTraceStart");
	}

	/**
	 * Returns the existing JIT entry when it is a SubsystemDataBuilder; otherwise it creates one
	 * and registers it. This means the subsystem appears only once the first handled trace point
	 * arrives.
	 */
	private SubsystemDataBuilder getJITSubsystemData(DataBuilder dataBuilder) {
		SubsystemDataBuilder subsystemData;
		DataBuilder existingData = dataBuilder.getTopLevelData(JVMLabels.JIT);
		if (existingData instanceof SubsystemDataBuilder) {
			subsystemData = (SubsystemDataBuilder) existingData;
		} else {
			subsystemData = createJITSubsystemData();
			dataBuilder.addData(subsystemData);
		}
		return subsystemData;
	}

	private SubsystemDataBuilder createJITSubsystemData() {
		// The perspective ID set here is what the null-perspective check in handleTraceStart looks
		// for.
		SubsystemDataBuilder subsystemData = factory.createSubsystemData(JVMLabels.JIT,
				"com.ibm.java.diagnostics.healthcenter.jit.perspective.JITPerspective");
		return subsystemData;
	}

	@Override
	public void handleTracePoint(DynamicSource dataSource, TraceMetaData metaData, TracePoint tracePoint, DataBuilder dataBuilder, OutputProperties outputProperties) {
		TRACE.entering(CLASSNAME, "handleTracePoint");
		
		
		// Only j9jit points with IDs 1, 18, 20 to 24, 28 and 29 are handled. Because
		// getJITSubsystemData is called inside each case, other points never create the subsystem.
		if ("j9jit".equals(tracePoint.getComponent())) {
			switch (tracePoint.getID()) {
				case 1: handleCacheFull(tracePoint, getJITSubsystemData(dataBuilder), metaData);
						break;
				case 18: handleCompileEnd(tracePoint, getJITSubsystemData(dataBuilder), metaData);
						break;
				case 20: handleMethodPrexInvalidated(tracePoint, getJITSubsystemData(dataBuilder), metaData);
						break;
				case 21: handleIProfilerCapReached(tracePoint, getJITSubsystemData(dataBuilder), metaData);
						break;
				case 22: handleIncompatibleAOTHeader(tracePoint, getJITSubsystemData(dataBuilder), metaData);
						break;
				case 23: handleManyCompFailures(tracePoint, getJITSubsystemData(dataBuilder), metaData);
						break;
				case 24: handleLowUserVirtualMemory(tracePoint, getJITSubsystemData(dataBuilder), metaData);
						break;
				case 28: handleDataCacheFull(tracePoint, getJITSubsystemData(dataBuilder), metaData);
						break;
				case 29: handleCodeCacheAllocated(tracePoint, getJITSubsystemData(dataBuilder), metaData);
						break;
			}
		}
		TRACE.exiting(CLASSNAME, "handleTracePoint");
	}

	/**
	 * Gaps in the trace are ignored for JIT data; no series records them.
	 */
	@Override
	public void handleMissingData(DynamicSource dataSource, TraceMetaData metaData, TracedThread thread, double missedGCStartTime, int numberOfMissedRecords, DataBuilder dataBuilder, OutputProperties outputProperties) {
	}

	/**
	 * Records each cache-full event as an event point on the binary axis pair, in a series created
	 * on first use.
	 */
	private void handleCacheFull(TracePoint tp, DataBuilder subsystemData, TraceMetaData metaData) {
		double timeStamp = TraceAxisUtil.getTimestampMS(tp, metaData);

		String name = JITLabels.CACHE_FULL;
		DataBuilder twoDimData = subsystemData.getData(name);

		if (twoDimData == null) {
			twoDimData = new TwoDimensionalDataImpl(name, axisPair);
			subsystemData.addData(twoDimData);
		}

		EventDataPoint dataPoint =  new EventDataPoint(0, timeStamp, axisPair);
		((TwoDimensionalDataBuilder) twoDimData).addDataPointBuilder(dataPoint); 
	}

	/**
	 * Reads parameters 0, 1, 2 and 9. Parameters 0 and 1 are concatenated into the hotness text,
	 * parameter 2 is the method signature and parameter 9 is the compile time.
	 */
	private void handleCompileEnd(TracePoint tp, DataBuilder subsystemData, TraceMetaData metaData) { 
		double timeStamp = TraceAxisUtil.getTimestampMS(tp, metaData);

		Object[] params = tp.getParameters();
		
		if (params == null) {
			return;
		}
		
		String hotness = (String) params[0] + params[1];
		String methodName = (String) params[2];
		// The Long division runs in integer arithmetic before the result widens to double, so the
		// fraction is dropped: 2500 becomes 2.0.
		double compileTime = ((Long) params[9] / 1000);

		String name = JITLabels.COMPILE_END;
		DataBuilder twoDimData = subsystemData.getData(name);

		if(twoDimData == null) {
			// Compile-end points go on the time axis pair, unlike the event series, which use the
			// binary pair.
			twoDimData = new TwoDimensionalDataImpl(name, timeAxisPair);
			subsystemData.addData(twoDimData);
		}


		
		String compiledMethodName = generateMethodName(methodName);
		// Each point carries the timestamp, compile time, formatted method name and hotness
		// ordinal; unrecognised hotness text stores -1.
		JITCompileDataPointImpl dataPoint = new JITCompileDataPointImpl(0, timeStamp, compileTime,
																	compiledMethodName, timeAxisPair, 
																	convertHotnessToInt(hotness));
		((TwoDimensionalDataBuilder) twoDimData).addDataPointBuilder(dataPoint);
	}
	
	
	/**
	 * Expects a signature such as "java/lang/String.indexOf(I)I". The last dot before "(" is
	 * located before slashes are turned into dots, so package separators are not mistaken for the
	 * class/method split. Because the replacement keeps the length, the indices stay valid: the
	 * name splits into "java.lang.String", "indexOf" and "(I)I". A name without "(" or without a
	 * dot before it gives index -1 and makes substring throw.
	 */
	private String generateMethodName(String name) {
		Method method = new Method(1L);

		int position = name.indexOf(L_BRACKET);
		int dotPosition = name.lastIndexOf(DOT, position);
		
		name = name.replace(F_SLASH, DOT);
		
		method.setName(name.substring(0, dotPosition), 
				name.substring(dotPosition + 1, position), 
				name.substring(position));
		
		return method.getName();
	}
	
	/**
	 * The mapping is no-opt 0, cold 1, warm 2, hot 3, very-hot 4, scorching 5, anything else -1.
	 * "hot" is matched with equals, so "very-hot" falls through to the contains test, which also
	 * accepts any text merely containing "very-hot".
	 */
	private int convertHotnessToInt(String hot) {

		if (hot.equals("cold")) {
			return 1;
		} else if (hot.equals("hot")) {
			return 3;
		} else if (hot.equals("scorching")) {
			return 5;
		} else if (hot.contains("very-hot")) {
			return 4;
		} else if (hot.equals("warm")) {
			return 2;
		} else if (hot.equals("no-opt")) {
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * Inverse of convertHotnessToInt, so the six named levels round-trip exactly.
	 */
	public static String convertHotnessToString(int hotness) {
		if (hotness == 1) {
			return "cold";
		} else if (hotness == 3) {
			return "hot";
		} else if (hotness == 5) {
			return "scorching";
		} else if (hotness == 4) {
			return "very-hot";
		} else if (hotness == 2) {
			return "warm";
		} else if (hotness == 0) {
			return "no-opt";
		} else return EMTPY_STRING;
	}
	
	
	
	/**
	 * Same as handleCacheFull, but the points go into the separate data-cache-full series.
	 */
	private void handleDataCacheFull(TracePoint tp, DataBuilder subsystemData, TraceMetaData metaData) {

		double timeStamp = TraceAxisUtil.getTimestampMS(tp, metaData);

		String name = JITLabels.DATA_CACHE_FULL;
		DataBuilder twoDimData = subsystemData.getData(name);

		if (twoDimData == null) {
			twoDimData = new TwoDimensionalDataImpl(name, axisPair);
			subsystemData.addData(twoDimData);
		}

		EventDataPoint dataPoint =  new EventDataPoint(0, timeStamp, axisPair);
		((TwoDimensionalDataBuilder) twoDimData).addDataPointBuilder(dataPoint); 
	}
	
	/**
	 * Same event recording, but into the incompatible-header series.
	 */
	private void handleIncompatibleAOTHeader(TracePoint tp, DataBuilder subsystemData, TraceMetaData metaData) {

		double timeStamp = TraceAxisUtil.getTimestampMS(tp, metaData);

		String name = JITLabels.INCOMPATIBLE_HEADER;
		DataBuilder twoDimData = subsystemData.getData(name);

		if (twoDimData == null) {
			twoDimData = new TwoDimensionalDataImpl(name, axisPair);
			subsystemData.addData(twoDimData);
		}

		EventDataPoint dataPoint =  new EventDataPoint(0, timeStamp, axisPair);
		((TwoDimensionalDataBuilder) twoDimData).addDataPointBuilder(dataPoint); 
	}
	
	/**
	 * The first parameter, a Long, becomes the point's label in hex: 4096 gives "1000".
	 */
	private void handleMethodPrexInvalidated(TracePoint tp, DataBuilder subsystemData, TraceMetaData metaData) { 

		double timeStamp = TraceAxisUtil.getTimestampMS(tp, metaData);

		Object args[] = tp.getParameters();
		
		if (args == null) {
			return;
		}
		
		String methodname = Long.toHexString((Long) args[0]);
		
		String name = JITLabels.METHOD_PREX_INVALIDATED;
		DataBuilder twoDimData = subsystemData.getData(name);

		if(twoDimData == null) {
			twoDimData = new TwoDimensionalDataImpl(name, axisPair);
			subsystemData.addData(twoDimData);
		}

		FullEventDataPoint dataPoint = new FullEventDataPoint(0, timeStamp, methodname, axisPair);
		((TwoDimensionalDataBuilder) twoDimData).addDataPointBuilder(dataPoint);
	}
	
	/**
	 * The first parameter is multiplied by 1048576 before plotting on the number axis pair: 3
	 * becomes 3145728.
	 */
	private void handleLowUserVirtualMemory(TracePoint tp, DataBuilder subsystemData, TraceMetaData metaData) { 

		double timeStamp = TraceAxisUtil.getTimestampMS(tp, metaData);

		Object args[] = tp.getParameters();
		
		if (args == null) {
			return;
		}
		
		Long bytes = ((Long) args[0]) * 1024L * 1024L;
		
		String name = JITLabels.LOW_VIRTUAL_MEMORY;
		DataBuilder twoDimData = subsystemData.getData(name);

		if(twoDimData == null) {
			twoDimData = new TwoDimensionalDataImpl(name, numberAxisPair);
			subsystemData.addData(twoDimData);
		}

		DataPointImpl dataPoint = new DataPointImpl(0, timeStamp, bytes.longValue(), numberAxisPair);
		((TwoDimensionalDataBuilder) twoDimData).addDataPointBuilder(dataPoint);
	}
	
	/**
	 * The first parameter is multiplied by 1024 before plotting: 8 becomes 8192.
	 */
	private void handleIProfilerCapReached(TracePoint tp, DataBuilder subsystemData, TraceMetaData metaData) { 

		double timeStamp = TraceAxisUtil.getTimestampMS(tp, metaData);

		Object args[] = tp.getParameters();
		
		if (args == null) {
			return;
		}
		
		Long value = ((Long) args[0]) *  1024L; 
		String name = JITLabels.PROFILER_CAP_REACHED;
		DataBuilder twoDimData = subsystemData.getData(name);

		if(twoDimData == null) {
			twoDimData = new TwoDimensionalDataImpl(name, numberAxisPair);
			subsystemData.addData(twoDimData);
		}

		DataPointImpl dataPoint = new DataPointImpl(0, timeStamp, value.longValue(), numberAxisPair);
		((TwoDimensionalDataBuilder) twoDimData).addDataPointBuilder(dataPoint);
	}
	
	/**
	 * The first parameter is plotted unchanged as a count on the number axis pair.
	 */
	private void handleManyCompFailures(TracePoint tp, DataBuilder subsystemData, TraceMetaData metaData) { 

		double timeStamp = TraceAxisUtil.getTimestampMS(tp, metaData);

		Object args[] = tp.getParameters();
		
		if (args == null) {
			return;
		}
		
		Long value = ((Long) args[0]); 
		String name = JITLabels.MANY_COMPILATION_FAILURES;
		DataBuilder twoDimData = subsystemData.getData(name);

		if(twoDimData == null) {
			twoDimData = new TwoDimensionalDataImpl(name, numberAxisPair);
			subsystemData.addData(twoDimData);
		}

		DataPointImpl dataPoint = new DataPointImpl(0, timeStamp, value.longValue(), numberAxisPair);
		((TwoDimensionalDataBuilder) twoDimData).addDataPointBuilder(dataPoint);
	}
	
	/**
	 * Parameter 0 is the method ID rendered in hex, parameter 1 the size and parameter 2 the
	 * address; all three are stored on one JITDataPointImpl on the binary axis pair.
	 */
	private void handleCodeCacheAllocated(TracePoint tp, DataBuilder subsystemData, TraceMetaData metaData) { 

		double timeStamp = TraceAxisUtil.getTimestampMS(tp, metaData);

		Object args[] = tp.getParameters();
		
		if (args == null) {
			return;
		}
		
		String methodID = Long.toHexString((Long) args[0]); 
		Long size = (Long) args[1];
		Long addr = (Long) args[2];
		
		String name = JITLabels.CODE_CACHE_ALLOCATED;
		DataBuilder twoDimData = subsystemData.getData(name);

		if(twoDimData == null) {
			twoDimData = new TwoDimensionalDataImpl(name, axisPair);
			subsystemData.addData(twoDimData);
		}

		JITDataPointImpl dataPoint = new JITDataPointImpl(0, timeStamp, methodID, 
											size, addr, axisPair);
		((TwoDimensionalDataBuilder) twoDimData).addDataPointBuilder(dataPoint);
	}
	
}
