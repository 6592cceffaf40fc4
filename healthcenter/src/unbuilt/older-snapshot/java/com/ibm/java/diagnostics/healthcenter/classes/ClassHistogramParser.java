/*
 * Turns class-histogram report lines into data points on the class-list chart inside the classes
 * subsystem, one point per class line. Each point is stamped with the time from the most recent
 * header line. That time lives in a field, so it carries over to later parse calls when the header
 * arrived in an earlier batch. parse builds the axis pair on its first call, and every chart and
 * point made afterwards reuses it. Finding or creating the subsystem is handed to
 * ClassesTracePointHandler.getClassesData, so the histogram and the trace-point handler share one
 * top-level entry.
 */
package com.ibm.java.diagnostics.healthcenter.classes;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Logger;

public class ClassHistogramParser implements LineParser {

	private static final String CLASSNAME = ClassHistogramParser.class
			.getName();

	private static final Logger TRACE = LogFactory
			.getTrace(ClassHistogramParser.class);

	private static final DataFactory factory = DataFactory.getFactory();

	/**
	 * Stays null until the first parse call, then is reused for the chart and every data point
	 * this parser creates.
	 */
	private AxisPair numberAxisPair = null;

	private static final String HEADER = "classhistogramreport";
	private static final String CLASS_EYE_CATCHER = "@@chd@@";
	private static final String HEAPUSED = "heapused";
	private static final String DELIMITER = ",";

	/**
	 * Set from the third comma-separated field of a header line, so "classhistogramreport,x,1500"
	 * gives 1500.0; it is never reset between calls.
	 */
	private double reportTimeMillis = 0;
	private double currentReportTime = 0;

	@Override
	public ProgressIndicator parse(DynamicSource source, String[] data,
			DataBuilder destination, OutputProperties properties) {
		TRACE.entering(CLASSNAME, "parse");
		
		if (numberAxisPair == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(properties);
			YDataAxis bytesAxis = GCAxes.prepareBytesAxis(properties);
			numberAxisPair = factory.createAxisPair(xAxis, bytesAxis);
		}
		// True when any line was a header, or when a heapused or class line had the expected field
		// count; every line is then reported as consumed.
		if (populateHistogramData(destination, data)) {
			TRACE.exiting(CLASSNAME, "parse");
			return new ProgressIndicatorImpl(data.length, data.length);
		}
		TRACE.exiting(CLASSNAME, "parse");
		return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
	}

	private boolean populateHistogramData(DataBuilder dataBuilder, String[] data) {
		
		boolean foundRelevantData = false;
		long heapUsed = 0;
		for (String line : data) {
			// Any header line marks the batch as relevant, but only one that splits into exactly
			// three fields updates the time; a non-numeric third field throws
			// NumberFormatException out of parse.
			if (line.startsWith(HEADER)) {
				foundRelevantData  = true;
				String[] parts = line.split(DELIMITER);
				if (parts.length == 3) {
					reportTimeMillis = new Double(parts[2]);
					foundRelevantData = true;
				}
			}
			
			// Only a line that splits into exactly two fields is read.
			if (line.startsWith(HEAPUSED)) {
				String[] parts = line.split(DELIMITER);
				if (parts.length == 2) {
					heapUsed = new Long(parts[1]);
					foundRelevantData =true;
				}
			}
			
			// Needs exactly four fields (marker, class name, instance count, total size), so
			// "@@chd@@,Ljava/lang/String;,120,2880" gives class "Ljava/lang/String", 120 instances
			// and 2880 bytes; a class name containing a comma adds a field and the line is
			// skipped.
			if (line.startsWith(CLASS_EYE_CATCHER)) {
				String[] parts = line.split(DELIMITER);
				if (parts.length == 4) {
					String className = parts[1];
					if (className.endsWith(";")) {
						className = className.substring(0, className.length() -1);
					}
					long instanceCount = 0;
					long totalBytes = 0;
					try {
						instanceCount = new Long(parts[2]);
						totalBytes = new Long(parts[3]);
					}catch (NumberFormatException nfe) {
						System.out.println("number format exception " + nfe.toString());
					}
					SubsystemDataBuilder subsystemData = getClassHistogramData(dataBuilder);
					createHistogramDetailsDataPoint(subsystemData, reportTimeMillis, className, instanceCount, totalBytes);
					foundRelevantData = true;
				}
			}
		}
		return foundRelevantData;
	}

	/**
	 * Creates the CLASS_LIST chart on first use and appends to it afterwards; the cast assumes
	 * anything already stored under that name is a TwoDimensionalDataBuilder.
	 */
	private void createHistogramDetailsDataPoint(
			DataBuilder subsystemData, double reportTimeMillis, String className, long instanceCount, long totalBytes) {
		String chartName = ClassHistogramLabels.CLASS_LIST;
		DataBuilder existingHistData = subsystemData.getData(chartName);
		if (existingHistData == null) {
			existingHistData = new TwoDimensionalDataImpl(chartName,
					numberAxisPair);
			subsystemData.addData(existingHistData);
		}
		ClassHistogramDataPointImpl newDataPoint = new ClassHistogramDataPointImpl(0,
				reportTimeMillis, className, instanceCount, totalBytes, numberAxisPair);
		TwoDimensionalDataBuilder builder = (TwoDimensionalDataBuilder)existingHistData;
		builder.addDataPointBuilder(newDataPoint);
	
	}

	/**
	 * Uses a fresh handler on every call; getClassesData reads no handler state, so
	 * handleTraceStart does not need to run first.
	 */
	private SubsystemDataBuilder getClassHistogramData(
			DataBuilder dataBuilder) {

				ClassesTracePointHandler handler = new ClassesTracePointHandler();
				return handler.getClassesData(dataBuilder);
	
		}

}
