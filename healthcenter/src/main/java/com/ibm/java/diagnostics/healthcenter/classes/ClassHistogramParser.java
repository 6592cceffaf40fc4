/*
 * Turns a block of class histogram report lines into per-class histogram entries. Each entry
 * becomes part of a marshalled event and, unless the marshaller is in event-only mode, a data
 * point in a class list series. parse builds a time-by-bytes axis pair on its first call and hands
 * the lines to populateHistogramData, which scans them once and keeps the latest report time in a
 * field that carries over to later calls. Points are stored under the classes subsystem node,
 * found or created through ClassesTracePointHandler, so both classes share that node.
 */
package com.ibm.java.diagnostics.healthcenter.classes;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.HistogramData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassHistogramInternalObject;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.ArrayList;
import java.util.logging.Logger;

public class ClassHistogramParser implements LineParser {

	private static final String CLASSNAME = ClassHistogramParser.class.getName();
	private static final Logger TRACE = LogFactory.getTrace(ClassHistogramParser.class);

	private static final DataFactory factory = DataFactory.getFactory();

	/**
	 * Built from the properties of the first parse call and reused for every later series and
	 * point; properties passed to later calls do not change it.
	 */
	private AxisPair numberAxisPair = null;

	private static final String HEADER = "classhistogramreport";

	private static final String CLASS_EYE_CATCHER = "@@chd@@";
	private static final String HEAPUSED = "heapused";
	private static final String DELIMITER = ",";

	/**
	 * Time from the most recent report header, kept across calls; class lines seen before any
	 * header get 0 or the time left by an earlier call.
	 */
	private double reportTimeMillis = 0;

	private double currentReportTime = 0;

	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "parse");

		if (numberAxisPair == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(props);
			YDataAxis memoryAxis = GCAxes.prepareBytesAxis(props);
			numberAxisPair = factory.createAxisPair(xAxis, memoryAxis);
		}

		// Reporting lines.length of lines.length marks the whole block as consumed; otherwise the
		// block is declined as not of interest.
		if (populateHistogramData(data, lines)) {
			TRACE.exiting(CLASSNAME, "parse");

			return new ProgressIndicatorImpl(lines.length, lines.length);
		}

		TRACE.exiting(CLASSNAME, "parse");
		return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
	}

	// Reads a report header line, a heap used line and one eye-catcher line per class
	// (eye catcher, class name, size, count).
	private boolean populateHistogramData(DataBuilder data, String[] lines) {

		boolean gotGoodData = false;

		ArrayList<HistogramData> histoList = new ArrayList<>();

		for (String line : lines) {

			// Any header line counts as recognised, but only a three-field header updates the
			// time, e.g. "classhistogramreport,x,1234" sets it to 1234.0; a non-numeric third
			// field throws out of this method.
			if (line.startsWith(HEADER)) {
				gotGoodData = true;
				String[] results = line.split(DELIMITER);
				if (results.length == 3) {
					reportTimeMillis = new Double(results[2]);
					gotGoodData = true;
				}
			}
			if (line.startsWith(HEAPUSED)) {
				String[] results = line.split(DELIMITER);
				if (results.length == 2) {
					long heapUsed = new Long(results[1]);
					gotGoodData = true;

				}
			}
			if (line.startsWith(CLASS_EYE_CATCHER)) {
				String[] results = line.split(DELIMITER);

				if (results.length == 4) {

					String className = results[1];
					// A trailing semicolon is stripped, so "@@chd@@,Foo;,2048,10" gives class Foo
					// with size 2048 and count 10.
					if (className.endsWith(";")) {
						className = className.substring(0, className.length() - 1);
					}
					long classSize = 0;

					long classCount = 0;
					// A bad number is only printed and the entry is still added; fields from the
					// failing one on stay 0, so a bad count keeps the parsed size.
					try {

						classSize = new Long(results[2]);
						classCount = new Long(results[3]);
					}
					catch (NumberFormatException nfe) {
						System.out.println("number format exception " + nfe.toString());
					}

					HistogramData entry = new HistogramData(className, classCount, classSize);
					histoList.add(entry);
					// In event-only mode only the event is produced and no data tree nodes are
					// touched.
					if (!MarshallerImpl.getMarshaller().isEventOnlyMode()) {
						DataBuilder classHistogramData = getClassHistogramData(data);

						createHistogramDetailsDataPoint(classHistogramData, reportTimeMillis, className, classSize, classCount);
					}
					gotGoodData = true;
				}
			}
		}

		if (gotGoodData) {
			HistogramData[] tempHis = histoList.toArray(new HistogramData[histoList.size()]);
			// A block with a header but no class lines reports success yet sends no event.
			if (tempHis.length > 0) {
				// The event takes the time of the report its entries belong to, as their data points do.
				ClassHistogramInternalObject cls = new ClassHistogramInternalObject((long) reportTimeMillis);
				cls.setHistogram(tempHis);

				MarshallerImpl.getMarshaller().getClassHistogramEventHandler().addEvent(cls);
			}
		}

		return gotGoodData;
	}

	private void createHistogramDetailsDataPoint(DataBuilder classHistogramData, double timestamp,
			String className, long classSize, long classCount) {

		String label = ClassHistogramLabels.CLASS_LIST;

		// The class list series is created on first use and then shared, so entries from all
		// reports accumulate in one series, each at its report time.
		DataBuilder classHistogramDetailsData = classHistogramData.getData(label);
		if (classHistogramDetailsData == null) {
			classHistogramDetailsData = new TwoDimensionalDataImpl(label, numberAxisPair);
			classHistogramData.addData(classHistogramDetailsData);
		}

		DataPointBuilder point = new ClassHistogramDataPointImpl(0, timestamp, className, classSize, classCount, numberAxisPair);

		((TwoDimensionalDataBuilder) classHistogramDetailsData).addDataPointBuilder(point);

	}

	private SubsystemDataBuilder getClassHistogramData(DataBuilder parentData) {

		// A new handler works here because getClassesData reads none of the handler's fields.
		ClassesTracePointHandler tracePointHandler = new ClassesTracePointHandler();

		return tracePointHandler.getClassesData(parentData);
	}

}
