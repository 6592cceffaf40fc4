/*
 * Turns batches of text lines from a class-histogram source into chart points and a histogram
 * event for the marshaller's event handler. parse builds one axis pair (time against bytes) per
 * parser. It then has populateHistogramData scan the lines for a report header, a heap-used line
 * and per-class entries. Each class entry becomes a HistogramData added to the event. Unless the
 * marshaller is in event-only mode, each entry also becomes a point in the CLASS_LIST series under
 * the shared classes subsystem data.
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

    private AxisPair numberAxisPair = null;

    private static final String HEADER = "classhistogramreport";
    private static final String CLASS_EYE_CATCHER = "@@chd@@";
    private static final String HEAPUSED = "heapused";

    private static final String DELIMITER = ",";

    /**
     * Stays at zero until a three-field header is seen, and keeps its value across calls, so a
     * batch with entries but no header uses the previous report's time.
     */
    private double reportTimeMillis = 0;
    private double currentReportTime = 0;

    public ProgressIndicator parse(DynamicSource source, final String[] lines, DataBuilder data, OutputProperties props) {
        TRACE.entering(CLASSNAME, "parse");

        // Built once from the first call's properties and reused for every later batch.
        if (numberAxisPair == null) {
            XDataAxis xAxis = AxisUtil.prepareXAxis(props);
            YDataAxis memoryAxis = GCAxes.prepareBytesAxis(props);
            numberAxisPair = factory.createAxisPair(xAxis, memoryAxis);
        }

        // A batch with any recognised line is reported as fully consumed, lines.length of
        // lines.length.
        if (populateHistogramData(data, lines)) {
            TRACE.exiting(CLASSNAME, "parse");
            return new ProgressIndicatorImpl(lines.length, lines.length);
        }

        TRACE.exiting(CLASSNAME, "parse");
        return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
    }

    private boolean populateHistogramData(DataBuilder data, String[] lines) {

        boolean gotGoodData = false;
        DataBuilder classHistogramData;
        double timestamp;
        String className;
        long classSize;
        long classCount;
        long heapUsed = 0;

        // This stamp is the previous call's report time; it is replaced below, before the event is
        // sent, by the time of the report its entries belong to.
        timestamp = reportTimeMillis;
        ClassHistogramInternalObject histogramEvent = new ClassHistogramInternalObject((long) timestamp);
        ArrayList<HistogramData> histoList = new ArrayList<HistogramData>();

        for (String line : lines) {
            // Header form is "classhistogramreport,<field>,<time>". The header marks the batch as
            // good even when it does not split into three fields, in which case the previous
            // report time stays.
            if (line.startsWith(HEADER)) {
                gotGoodData = true;
                String[] results = line.split(DELIMITER);
                if (results.length == 3) {
                    reportTimeMillis = new Double(results[2]);
                    gotGoodData = true;
                }
            }

            // Expects "heapused,<bytes>"; only the two-field form is parsed.
            if (line.startsWith(HEAPUSED)) {
                String[] results = line.split(DELIMITER);
                if (results.length == 2) {
                    heapUsed = new Long(results[1]);
                    gotGoodData = true;
                }
            }

            // Entry form is "@@chd@@,<class>,<size>,<count>". Example: "@@chd@@,Lfoo/Bar;,2048,16"
            // yields class "Lfoo/Bar", size 2048, count 16. Any other field count skips the line,
            // so a class name containing a comma is dropped.
            if (line.startsWith(CLASS_EYE_CATCHER)) {
                String[] results = line.split(DELIMITER);
                if (results.length == 4) {
                    className = results[1];
                    if (className.endsWith(";")) {
                        className = className.substring(0, className.length() - 1);
                    }
                    classSize = 0;
                    classCount = 0;
                    // If a number fails to parse, the entry is still recorded, with the failing
                    // value and any after it left at zero.
                    try {
                        classSize = new Long(results[2]);
                        classCount = new Long(results[3]);
                    } catch (NumberFormatException nfe) {
                        System.out.println("number format exception " + nfe.toString());
                    }

                    HistogramData entry = new HistogramData(className, classCount, classSize);
                    histoList.add(entry);

                    // In event-only mode no chart points are built, but the entry still goes into
                    // the event.
                    if (!MarshallerImpl.getMarshaller().isEventOnlyMode()) {
                        classHistogramData = getClassHistogramData(data);

                        // Points take the report time current at this line, so a header must come
                        // before its entries in the batch to stamp them.
                        createHistogramDetailsDataPoint(classHistogramData, reportTimeMillis, className, classSize,
                                classCount);
                    }
                    gotGoodData = true;
                }

            }
        }
        // A batch with only a header or heap-used line returns true but sends no event, since the
        // histogram list is empty.
        if (gotGoodData) {
            HistogramData[] tempHis = histoList.toArray(new HistogramData[histoList.size()]);
            if (tempHis.length > 0) {
                // The event was created with the earlier time. It is restamped here with the
                // report time as it stands after the whole batch was read.
                histogramEvent.setEventTime((long) reportTimeMillis);
                histogramEvent.setHistogram(tempHis);
                MarshallerImpl.getMarshaller().getClassHistogramEventHandler().addEvent(histogramEvent);
            }
        }
        return gotGoodData;
    }

    private void createHistogramDetailsDataPoint(DataBuilder classHistogramData, double timestamp, String className,
            long classSize, long classCount) {

        // Finds or creates the CLASS_LIST series, which shares numberAxisPair. It then appends one
        // point at the given time carrying the class name, size and count.
        String label = ClassHistogramLabels.CLASS_LIST;
        DataBuilder classHistogramDetailsData = classHistogramData.getData(label);

        if (classHistogramDetailsData == null) {
            classHistogramDetailsData = new TwoDimensionalDataImpl(label, numberAxisPair);
            classHistogramData.addData(classHistogramDetailsData);
        }

        DataPointBuilder point = new ClassHistogramDataPointImpl(0, timestamp, className, classSize, classCount,
                numberAxisPair);

        ((TwoDimensionalDataBuilder) classHistogramDetailsData).addDataPointBuilder(point);
    }

    private SubsystemDataBuilder getClassHistogramData(DataBuilder parentData) {

        // A new handler is made only to reuse its find-or-create logic for the classes subsystem.
        // That logic touches no instance fields, so the handler needs no handleTraceStart call.
        ClassesTracePointHandler handler = new ClassesTracePointHandler();

        return handler.getClassesData(parentData);

    }
}
