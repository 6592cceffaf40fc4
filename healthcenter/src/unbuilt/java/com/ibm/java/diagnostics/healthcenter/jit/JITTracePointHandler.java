/*
 * Turns JVM trace points from the j9jit component into JIT chart series held in one top-level JIT
 * subsystem data set. handleTraceStart must run first: it clears stale JIT data and builds the
 * axis pairs, all sharing one x axis, that the handlers later attach to their series.
 * handleTracePoint then routes each trace point by ID to a handler. Each handler reads the point's
 * parameters, returns early in event-only mode, creates its labelled series on first use and
 * appends one data point. Compile-end points also have their method name reformatted and their
 * hotness text mapped to a number, which convertHotnessToString turns back into text.
 */
package com.ibm.java.diagnostics.healthcenter.jit;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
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
import com.ibm.java.diagnostics.common.datamodel.impl.data.JavaMethod;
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
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JITTracePointHandler implements TracePointHandler
{
	/**
	 * Trace logger for the entering, exiting and warning calls below; CLASSNAME is the source
	 * class name passed to those calls.
	 */
	private static final Logger TRACE = LogFactory.getTrace(JITTracePointHandler.class);

	private static final String CLASSNAME = JITTracePointHandler.class.getName();

	private static final DataFactory factory = DataFactory.getFactory();
	
	private static final String L_BRACKET = "(";
	private static final String DOT = ".";
	private static final String F_SLASH = "/";
	/**
	 * Returned by convertHotnessToString for any value outside 0 to 5.
	 */
	private static String EMTPY_STRING = "";


	/**
	 * Kept from handleTraceStart; handleTracePoint receives its own props argument and does not
	 * replace this one.
	 */
	private OutputProperties props;
	/**
	 * The binary y axis of this pair serves the event series: cache full, data cache full,
	 * incompatible header, prex invalidated and code cache allocated. numberAxisPair carries
	 * numeric values and timeAxisPair carries compile times. All pairs stay null until
	 * handleTraceStart runs.
	 */
	private AxisPair axisPair = null;
	private AxisPair numberAxisPair = null;
	private AxisPair amountAxisPair = null;
	private AxisPair timeAxisPair = null;
	/**
	 * Shared x axis of all four pairs. A non-null value at trace start means start was already
	 * called; this only logs a warning and then replaces the axis.
	 */
	private XDataAxis xAxis = null;	

	public JITTracePointHandler()
	{
	}

	/**
	 * Rebuilds all axes from props on every call, so points added after a second call attach to
	 * new axis objects, while series created earlier keep the pairs they were built with.
	 */
	public void handleTraceStart(DynamicSource src, TraceMetaData meta, DataBuilder data, OutputProperties props)
	{
		TRACE.entering(CLASSNAME, "handleTraceStart");

		this.props = props;

		DataBuilder topLevelData = data.getTopLevelData(JVMLabels.JIT);
		// Only SubsystemData is inspected; a null result or any other type leaves the existing
		// data as it is.
		if(topLevelData instanceof SubsystemData)
		{
			// Clear up old JIT data that has no perspective
			SubsystemData subsystemData = (SubsystemData)topLevelData;
			String perspectiveID = subsystemData.getPerspectiveID();
			// Data with a non-null perspective ID is left in place.
			if(perspectiveID == null)
			{
				data.removeData(JVMLabels.JIT);
				if(TRACE.isLoggable(Level.FINE))
				{
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data.");
				}
			}
		}

		if(xAxis != null)
		{
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", "xAxis already exists");
		}
		// Built before the pairs below because every pair shares this x axis.
		xAxis = AxisUtil.prepareXAxis(this.props);
		YDataAxis timeAxis = AxisUtil.prepareTimeAxis(props);
		YDataAxis yAxis = AxisUtil.prepareBinaryAxis(this.props);
		YDataAxis numberYDataAxis = AxisUtil.prepareNumberAxis(this.props);
		YDataAxis amountYDataAxis = AxisUtil.prepareAmountAxis(this.props);

		if(axisPair != null)
		{
			TRACE.logp(Level.WARNING, CLASSNAME, "handleTraceStart", Messages.getString("JITTracePointHandler.axis.pair.already.exists")); //$NON-NLS-1$
		}
		axisPair = factory.createAxisPair(xAxis, yAxis);
		numberAxisPair = factory.createAxisPair(xAxis, numberYDataAxis);
		amountAxisPair = factory.createAxisPair(xAxis, amountYDataAxis);
		timeAxisPair = factory.createAxisPair(xAxis, timeAxis);

		TRACE.exiting(CLASSNAME, "handleTraceStart");
	}


	/**
	 * Returns the JIT subsystem data, creating and adding it if absent.
	 * 
	 * @param parentData
	 * @return
	 */
	private SubsystemDataBuilder getJITSubsystemData(DataBuilder parentData)
	{
		DataBuilder existingData = parentData.getTopLevelData(JVMLabels.JIT);

		SubsystemDataBuilder jitData;

		// Reuses any SubsystemDataBuilder already stored under the JIT label, so points from all
		// trace points land in one subsystem. Anything else, including null, causes a new
		// subsystem to be created and added to the parent.
		if(existingData instanceof SubsystemDataBuilder)
		{
			jitData = (SubsystemDataBuilder) existingData;
		}
		else
		{
			jitData = createJITSubsystemData();
			parentData.addData(jitData);
		}
		return jitData;
	}

	private SubsystemDataBuilder createJITSubsystemData()
	{
		// Each call builds a new subsystem; getJITSubsystemData adds it to the parent, so later
		// lookups find it instead of creating another.
		SubsystemDataBuilder jitData = factory.createSubsystemData(JVMLabels.JIT, "com.ibm.java.diagnostics.healthcenter.jit.perspective.JITPerspective");
		return jitData;
	}

	public void handleTracePoint(DynamicSource src, TraceMetaData meta, TracePoint tp, DataBuilder data, OutputProperties props)
	{
		TRACE.entering(CLASSNAME, "handleTracePoint");//$NON-NLS-1$
		final String component = tp.getComponent();
		
		// Only j9jit points are handled; the constant is compared first, so a null component
		// simply falls through.
		if("j9jit".equals(component))
		{
			// Each listed case fetches the subsystem through getJITSubsystemData, so the JIT
			// subsystem is created on the first recognised point; unlisted IDs reach default and
			// leave the data model unchanged.
			switch(tp.getID())
			{
			case 1:
				handleCacheFull(tp, getJITSubsystemData(data), meta);
				break;
			case 20:
				handleMethodPrexInvalidated(tp, getJITSubsystemData(data), meta);
				break;
			case 21:
				handleIProfilerCapReached(tp, getJITSubsystemData(data), meta);
				break;
			case 22:
				handleIncompatibleAOTHeader(tp, getJITSubsystemData(data), meta);
				break;
			case 23:
				handleManyCompFailures(tp, getJITSubsystemData(data), meta);
				break;
			case 24: 
				handleLowUserVirtualMemory(tp, getJITSubsystemData(data), meta);
				break;
			case 28:
				handleDataCacheFull(tp, getJITSubsystemData(data),meta);
				break;
			case 18:
				handleCompileEnd(tp, getJITSubsystemData(data), meta);
				break;
			case 29:
				handleCodeCacheAllocated(tp, getJITSubsystemData(data), meta);
				break;
			default:
				break;
			}
		}
		TRACE.exiting(CLASSNAME, "handleTracePoint");
	}

	public void handleMissingData(DynamicSource source, TraceMetaData meta, TracedThread thread, double rawTimeStamp, int bytesMissing, DataBuilder data, OutputProperties props)
	{
		// missed events are not reconstructed
	}
	
	/**
	 * Records an EventDataPoint at the trace point's time in milliseconds on the binary-axis
	 * series; no trace parameter is read.
	 */
	private void handleCacheFull(TracePoint tp, DataBuilder jitData, TraceMetaData meta){
		
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
	
		String label = JITLabels.CACHE_FULL;
		DataBuilder jitCacheFull = jitData.getData(label);
		// not recorded in event-only mode
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
	
		// The series is created on the first point and reused afterwards, looked up by label
		// within the JIT subsystem.
		if (jitCacheFull == null) {
			
			jitCacheFull = new TwoDimensionalDataImpl(label, axisPair);
	
			jitData.addData(jitCacheFull);
		}
		// Every handler in this class passes sequence 0 for its points.
		DataPointBuilder point = new EventDataPoint(0, timestamp, axisPair);
		((TwoDimensionalDataBuilder) jitCacheFull).addDataPointBuilder(point);
	
	}
	
	/**
	 * Reads parameters by position: 0 and 1 are joined into the hotness text, 2 is the method
	 * string and 9 is the compile time.
	 */
	private void handleCompileEnd(TracePoint tp, DataBuilder jitData, TraceMetaData meta){
		
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		
		Object[] parameters = tp.getParameters();
		
		// Only a null array is rejected; an array with fewer than ten entries throws
		// ArrayIndexOutOfBoundsException below.
		if (parameters == null) return;
		
		String hotness = (String)parameters[0] + parameters[1];
		String methodName = (String)parameters[2];
		// The long division happens before widening to double, so the fraction is dropped: 2500
		// gives 2.0.
		double compileTime = ((Long)parameters[9]) / 1000L;


		// not recorded in event-only mode
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}		
		String label = JITLabels.COMPILE_END;
		DataBuilder jitCompileEnd = jitData.getData(label);
		
		if (jitCompileEnd == null) {

			// Compile times use the time axis pair, unlike the event series.
			jitCompileEnd = new TwoDimensionalDataImpl(label, timeAxisPair);

			jitData.addData(jitCompileEnd);
		}
		
		String newMethodName = generateMethodName(methodName);
		
		// The hotness text becomes an int from 0 to 5, or -1 for unknown text, which is stored on
		// the JITCompileDataPointImpl.
		DataPointBuilder point = new JITCompileDataPointImpl(0, timestamp, compileTime, newMethodName, timeAxisPair, convertHotnessToInt(hotness));
		((TwoDimensionalDataBuilder) jitCompileEnd).addDataPointBuilder(point);
	
	}
	
	/**
	 * Splits a slash-separated method string into class, method and signature for JavaMethod. For
	 * "java/lang/String.valueOf(I)V" the bracket is at 24 and the last dot before it at 16, which
	 * gives class java.lang.String, method valueOf and signature (I)V.
	 */
	private String generateMethodName(String comment){
		final JavaMethod method = new JavaMethod(1L);
		
		// A string without "(" gives -1 here and -1 for the dot search, and the substring calls
		// then throw StringIndexOutOfBoundsException.
		int signatureStart = comment.indexOf(L_BRACKET);
		
		// last dot before the signature
		int methodStart = comment.lastIndexOf(DOT, signatureStart);
		
		// The dot index is found before this replace, so package slashes are not taken for the
		// method separator. One character replaces one character, so both indices still point to
		// the same places.
		comment = comment.replace(F_SLASH, DOT);
		
		String className = comment.substring(0, methodStart);
		String methodName = comment.substring(methodStart+1, signatureStart);
		String signatureName = comment.substring(signatureStart);
	
		method.setName(className, methodName, signatureName);
	
		return method.getName();
	}

	
	/**
	 * Every test is an exact match except very-hot, which matches any text containing it. "hot" is
	 * tested with equals, so "very-hot" is not caught at 3. The scale runs from no-opt at 0 to
	 * scorching at 5, and unknown text gives -1.
	 */
	private int convertHotnessToInt(String hotness){
		if (hotness.equals("cold")){
			return 1;
		} 
		else if (hotness.equals("hot")) {
			return 3;
		} 
		else if (hotness.equals("scorching")) {
			return 5;
		} 
		else if (hotness.contains("very-hot")) {
			return 4;
		} 
		else if (hotness.equals("warm") ) {
			return 2;
		} 
		else if (hotness.equals("no-opt") ) {
			return 0;
		}
		else return -1;
		
	}
	
	/**
	 * Inverse of convertHotnessToInt: -1 or any other value outside 0 to 5 yields the empty
	 * string.
	 */
	public static String convertHotnessToString(int hotness){
		if (hotness == 1){
			return "cold";
		} 
		else if (hotness == 3) {
			return "hot";
		} 
		else if (hotness == 5) {
			return "scorching";
		} 
		else if (hotness == 4) {
			return "very-hot";
		} 
		else if (hotness == 2) {
			return "warm";
		} 
		else if (hotness == 0) {
			return "no-opt";
		}
		else return EMTPY_STRING;
		
	}

	/**
	 * Same flow as handleCacheFull under its own label; event-only mode is checked before the
	 * series lookup, so nothing is created in that mode.
	 */
	private void handleDataCacheFull(final TracePoint tp, final DataBuilder jitData, TraceMetaData meta)
	{
		// Use tp timestamp
		double timeStamp = TraceAxisUtil.getTimestampMS(tp, meta);
		String label = JITLabels.DATA_CACHE_FULL;
		// not recorded in event-only mode
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		DataBuilder jitDataCacheFull = jitData.getData(label);

		if(jitDataCacheFull == null)
		{
			jitDataCacheFull = new TwoDimensionalDataImpl(label, axisPair);
			jitData.addData(jitDataCacheFull);
		}

		DataPointBuilder point = new EventDataPoint(0, timeStamp, axisPair);
		((TwoDimensionalDataBuilder) jitDataCacheFull).addDataPointBuilder(point);
	}

	/**
	 * Same event flow as handleDataCacheFull, stored under the incompatible header label.
	 */
	private void handleIncompatibleAOTHeader(final TracePoint tp, final DataBuilder jitData, TraceMetaData meta)
	{
		double timeStamp = TraceAxisUtil.getTimestampMS(tp, meta);
		String label = JITLabels.INCOMPATIBLE_HEADER;
		// not recorded in event-only mode
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		DataBuilder jitIncompatibleHeader = jitData.getData(label);

		if(jitIncompatibleHeader == null)
		{
			jitIncompatibleHeader = new TwoDimensionalDataImpl(label, axisPair);
			jitData.addData(jitIncompatibleHeader);
		}

		DataPointBuilder point = new EventDataPoint(0, timeStamp, axisPair);
		((TwoDimensionalDataBuilder) jitIncompatibleHeader).addDataPointBuilder(point);
	}

	/**
	 * Parameter 0 is shown as a hexadecimal ID, so 255 becomes "ff", and is stored as the
	 * FullEventDataPoint's ID on the binary-axis series.
	 */
	private void handleMethodPrexInvalidated(final TracePoint tp, final DataBuilder jitData, TraceMetaData meta)
	{
		double timeStamp = TraceAxisUtil.getTimestampMS(tp, meta);
		
		Object[] parameters = tp.getParameters();
		if (parameters == null) return;
		Long temp = (Long) parameters[0];
		String methodID = Long.toHexString(temp);
		
		String label = JITLabels.METHOD_PREX_INVALIDATED;
		// not recorded in event-only mode
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		DataBuilder jitMethodPrex = jitData.getData(label);

		if(jitMethodPrex == null)
		{
			jitMethodPrex = new TwoDimensionalDataImpl(label, axisPair);
			jitData.addData(jitMethodPrex);
		}


		final DataPointBuilder point = new FullEventDataPoint(0, timeStamp, methodID, axisPair);
		((TwoDimensionalDataBuilder) jitMethodPrex).addDataPointBuilder(point);
	}
	
		
	/**
	 * Parameter 0 is multiplied by 1024 twice before it is plotted on the number axis: 3 becomes
	 * 3145728.
	 */
	private void handleLowUserVirtualMemory(final TracePoint tp, final DataBuilder jitData, TraceMetaData meta)
	{
		double timeStamp = TraceAxisUtil.getTimestampMS(tp, meta);
		
		Object[] parameters = tp.getParameters();

		if (parameters == null) return;
		
		Long virtualMemory = ((Long) parameters[0] * 1024L * 1024L);

		// not recorded in event-only mode
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		String label = JITLabels.LOW_VIRTUAL_MEMORY;
		DataBuilder jitLowVirtualMemory = jitData.getData(label);

		if(jitLowVirtualMemory == null)
		{
			jitLowVirtualMemory = new TwoDimensionalDataImpl(label, numberAxisPair);
			jitData.addData(jitLowVirtualMemory);
		}

		final DataPointBuilder point = new DataPointImpl(0, timeStamp, virtualMemory.longValue(), numberAxisPair);
		((TwoDimensionalDataBuilder) jitLowVirtualMemory).addDataPointBuilder(point);
	}
	
	/**
	 * Parameter 0 is multiplied by 1024 once before it is plotted on the number axis: 4 becomes
	 * 4096.
	 */
	private void handleIProfilerCapReached(final TracePoint tp, final DataBuilder jitData, TraceMetaData meta)
	{
		double timeStamp = TraceAxisUtil.getTimestampMS(tp, meta);
		
		Object[] parameters = tp.getParameters();
		if (parameters == null) return;
		
		Long memoryCap = ((Long) parameters[0] * 1024L);
		String label = JITLabels.PROFILER_CAP_REACHED;
		// not recorded in event-only mode
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		DataBuilder jitProfilerCap = jitData.getData(label);

		if(jitProfilerCap == null)
		{
			jitProfilerCap = new TwoDimensionalDataImpl(label, numberAxisPair);
			jitData.addData(jitProfilerCap);
		}

		final DataPointBuilder point = new DataPointImpl(0, timeStamp, memoryCap.longValue(), numberAxisPair);
		((TwoDimensionalDataBuilder) jitProfilerCap).addDataPointBuilder(point);
	}
	
	/**
	 * Parameter 0 is plotted on the number axis without scaling.
	 */
	private void handleManyCompFailures(final TracePoint tp, final DataBuilder jitData, TraceMetaData meta)
	{
		double timeStamp = TraceAxisUtil.getTimestampMS(tp, meta);
		
		Object[] parameters = tp.getParameters();
		if (parameters == null) return;
		
		Long compFailures = ((Long) parameters[0]);

		String label = JITLabels.MANY_COMPILATION_FAILURES;
		// not recorded in event-only mode
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		DataBuilder jitCompFailures = jitData.getData(label);

		if(jitCompFailures == null)
		{
			jitCompFailures = new TwoDimensionalDataImpl(label, numberAxisPair);
			jitData.addData(jitCompFailures);
		}

		final DataPointBuilder point = new DataPointImpl(0, timeStamp, compFailures.longValue(), numberAxisPair);
		((TwoDimensionalDataBuilder) jitCompFailures).addDataPointBuilder(point);
	}

	/**
	 * Parameter 0 becomes a hexadecimal cache ID, and parameters 1 and 2 become the heap base and
	 * top kept on the JITDataPointImpl. Unboxing parameter 0 to long throws NullPointerException
	 * if it is null, while a null base or top is stored as it is.
	 */
	private void handleCodeCacheAllocated(final TracePoint tp, final DataBuilder jitData, TraceMetaData meta)
	{
		double timeStamp = TraceAxisUtil.getTimestampMS(tp, meta);

		Object[] parameters = tp.getParameters();

		if (parameters == null) return;

		long cacheID = (Long) parameters[0];	
		
		String cID = Long.toHexString(cacheID);
		Long heapBase = (Long) parameters[1];
		Long heapTop = (Long) parameters[2];

		String label = JITLabels.CODE_CACHE_ALLOCATED;
		// not recorded in event-only mode
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		DataBuilder jitCodeCache = jitData.getData(label);

		if(jitCodeCache == null)
		{
			jitCodeCache = new TwoDimensionalDataImpl(label, axisPair);
			jitData.addData(jitCodeCache);
		}

		final DataPointBuilder point = new JITDataPointImpl(0, timeStamp, cID, heapBase, heapTop, axisPair);
		((TwoDimensionalDataBuilder) jitCodeCache).addDataPointBuilder(point);
	}

}
