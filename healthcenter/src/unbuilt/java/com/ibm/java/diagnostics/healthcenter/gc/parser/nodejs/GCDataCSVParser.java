/*
 * Turns CSV rows tagged with the NodeGCData eyecatcher into garbage collection chart data. prepare
 * builds a heap axis pair and a time axis pair once per instance. handleData then parses each
 * matching row and adds three points under the garbage collection subsystem: heap size, used heap
 * and pause time. It creates that subsystem and each labelled series the first time they are
 * needed. The axis pairs must be set by prepare before handleData runs, because the point methods
 * read them directly.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.nodejs;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.Messages;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.TraceParser;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GCDataCSVParser extends com.ibm.java.diagnostics.healthcenter.gc.parser.nodejs.CSVParser {

	/**
	 * Header
	 */
	public static final String EYECATCHER="NodeGCData";
	
	/** Factory used to build data model */
	private static final DataFactory factory = DataFactory.getFactory();
	
	/**
	 * Shared by the heap size and used heap series, so both plot on the same heap y axis.
	 */
	private AxisPair heapAxes = null;
	
	/**
	 * Used only by the pause time series.
	 */
	private AxisPair timeAxes = null;

	/** Tracing */
	private static final Logger TRACE = LogFactory.getTrace(GCDataCSVParser.class);

	/** Name of the class */
	private final String CLASSNAME = TraceParser.class.getName();
	private static final String BAD_DATA_PROVIDED = Messages.getString("GCDataCSVParser.bad.data");
	
	
	@Override
	protected void prepare(DynamicSource source, OutputProperties properties) {
		// The null checks mean the properties given on the first call fix the axes, and later
		// calls keep them unchanged.
		if (heapAxes == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(properties);
			YDataAxis yAxis = GCAxes.prepareHeapAxis(properties);
			heapAxes = factory.createAxisPair(xAxis, yAxis);
		}

		if (timeAxes == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(properties);
			YDataAxis yAxis = GCAxes.prepareTimeAxis(properties);
			timeAxes = factory.createAxisPair(xAxis, yAxis);
		}
	}
	
	/**
	 * Receive fields (comma separated from line of the CSV file), use
	 * to create gc data.
	 * 
	 * @param builder
	 * @param fields
	 */
	@Override
	protected boolean handleData(DataBuilder builder, String[] fields) {
		
		boolean foundData = false;
		
		// A row is used only if its first column is the eyecatcher and it has exactly six columns,
		// one per Columns constant. The TYPE column counts toward the length but is never read.
		if (EYECATCHER.equals(fields[Columns.EYECATCHER.ordinal()]) && fields.length == Columns.values().length) {
			
			try {
				// All four fields are parsed before any point is created. For example, in a row
				// whose used heap field is "abc", no point is added at all, even though time and
				// heap size parsed.
				double time = new Double(fields[Columns.TIME.ordinal()]);
				long heapSize = new Long(fields[Columns.HEAP_SIZE.ordinal()]);
				long usedHeap = new Long(fields[Columns.USED_HEAP.ordinal()]);
				double pauseTime = new Double(fields[Columns.PAUSE_TIME.ordinal()]);
				
				createGCHeapSizeDataPoint(builder, time, heapSize);			
				createGCUsedHeapDataPoint(builder, time, usedHeap);
				createGCPauseTimeDataPoint(builder, time, pauseTime);
				// Set only when all three points have been added; a caller sees false for rows
				// that are skipped or fail to parse.
				foundData = true;
			} catch (NumberFormatException e) {
				// A numeric field could not be parsed
				TRACE.logp(Level.WARNING, CLASSNAME, "parse", BAD_DATA_PROVIDED, e);
			}	
		}
		
		return foundData;

	}
	
	
	/**
	 * Returns the subsystem stored under the garbage collection label, or creates and registers a
	 * new one if that entry is missing or is not a SubsystemDataBuilder.
	 */
	private SubsystemDataBuilder getGCSubsystemData(DataBuilder builder) {
		SubsystemDataBuilder gcSubsystemData = null;
		DataBuilder rawGcSubsystemData = builder.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		if (rawGcSubsystemData instanceof SubsystemDataBuilder) {
			gcSubsystemData = (SubsystemDataBuilder)rawGcSubsystemData;
		} else {
			gcSubsystemData = createGCSubsystemData();
			builder.addData(gcSubsystemData);
		}
		return gcSubsystemData;
	}
	
	private SubsystemDataBuilder createGCSubsystemData() {
		return factory.createSubsystemData(JVMLabels.GARBAGE_COLLECTION, "com.ibm.java.diagnostics.healthcenter.gc.perspective");
	}

	private void createGCPauseTimeDataPoint(DataBuilder builder,
			double time, double pauseTime) {
		DataBuilder gcSubsystemData = getGCSubsystemData(builder);

		// Pause times go into a series of their own, plotted against the time axes rather than the
		// heap axes.
		String gcDataLabel = GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS;
		DataBuilder data = gcSubsystemData.getData(gcDataLabel);

		if (data == null) {
			data = factory.createTwoDimensionalData(gcDataLabel, timeAxes);
			gcSubsystemData.addData(data);
		}

		DataPointBuilder pointBuilder = timeAxes.createDataPointBuilder(0, time, pauseTime);
		((TwoDimensionalDataBuilder)data).addDataPointBuilder(pointBuilder);
		
	}

	private void createGCHeapSizeDataPoint(DataBuilder builder, double time,
			long heapSize) {
		
		DataBuilder gcSubsystemData = getGCSubsystemData(builder);
		
		String gcDataLabel = GCLabels.FLAT_HEAP_SIZE;
		DataBuilder data = gcSubsystemData.getData(gcDataLabel);

		// Creating the series lazily means one series per label, reused by every later row.
		if (data == null) {
			data = factory.createTwoDimensionalData(gcDataLabel, heapAxes);
			gcSubsystemData.addData(data);
		}

		// The long heap size becomes the y value against the row's time as x.
		DataPointBuilder pointBuilder = heapAxes.createDataPointBuilder(0, time, heapSize);
		((TwoDimensionalDataBuilder)data).addDataPointBuilder(pointBuilder);
	}
	
	private void createGCUsedHeapDataPoint(DataBuilder builder, double time,
			long usedHeap) {
		
		DataBuilder gcSubsystemData = getGCSubsystemData(builder);
		
		String gcDataLabel = GCLabels.LIVE_FLAT_HEAP_AFTER_GC;
		DataBuilder data = gcSubsystemData.getData(gcDataLabel);

		if (data == null) {
			data = factory.createTwoDimensionalData(gcDataLabel, heapAxes);
			gcSubsystemData.addData(data);
		}

		DataPointBuilder pointBuilder = heapAxes.createDataPointBuilder(0, time, usedHeap);
		((TwoDimensionalDataBuilder)data).addDataPointBuilder(pointBuilder);
	}
	
	
	/**
	 * Ordinals match CSV column positions, so the eyecatcher is at index 0, TIME at 1, TYPE at 2,
	 * HEAP_SIZE at 3, USED_HEAP at 4 and PAUSE_TIME at 5.
	 */
	public static enum Columns {
		EYECATCHER, TIME, TYPE, HEAP_SIZE, USED_HEAP, PAUSE_TIME
	}

}
