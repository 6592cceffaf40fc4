/*
 * Reads Node.js garbage collection records from comma-separated lines and turns each one into
 * chart data points and a GC event. A line is accepted only when its first field is the NodeGCData
 * marker and it has exactly six fields. The time, heap size, used heap and pause time fields are
 * parsed as numbers; the type field is not read. Unless the marshaller is in event-only mode,
 * three data points go into series under the garbage collection subsystem, each created on first
 * use. Every accepted line also adds a global GC event to the marshaller's GC event handler.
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
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.Messages;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.TraceParser;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCInternalObject;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GCDataCSVParser extends CSVParser {

    public static final String EYECATCHER = "NodeGCData";
    
    /**
     * Field order of an accepted line; each ordinal indexes the split items, so
     * NodeGCData,1000,M,2048,1024,3.5 gives time 1000, heap 2048, used 1024 and pause 3.5.
     */
    public enum Columns { EYECATCHER, TIME, TYPE, HEAP_SIZE, USED_HEAP, PAUSE_TIME };
    
    private static final DataFactory factory = DataFactory.getFactory();

    /**
     * The heap size and used heap series share this pair, while pause times use timeAxes.
     */
    private AxisPair heapAxes = null;
    private AxisPair timeAxes = null;
    private static final Logger TRACE = LogFactory.getTrace(GCDataCSVParser.class);
    private final String CLASSNAME = TraceParser.class.getName();
    private static final String BAD_DATA_PROVIDED = Messages.getString("GCDataCSVParser.bad.data"); //$NON-NLS-1$

    @Override
    protected void prepare(DynamicSource source, OutputProperties props) {
        // Axes are built once per parser instance from the first call's properties and are reused
        // by later parse calls.
        if (heapAxes==null) {
            XDataAxis xAxis = AxisUtil.prepareXAxis(props);
            YDataAxis heapAxis = GCAxes.prepareHeapAxis(props);
             heapAxes = factory.createAxisPair(xAxis, heapAxis);
        }

        if (timeAxes==null) {
            XDataAxis xAxis = AxisUtil.prepareXAxis(props);
            YDataAxis timeAxis = GCAxes.prepareTimeAxis(props);
            timeAxes = factory.createAxisPair(xAxis, timeAxis);
        }
    }

    @Override
    protected boolean handleData(DataBuilder data, String[] items) {
        boolean goodData = false;
        // Checking the marker means lines of other record types are skipped without being logged
        // as bad data.
        if (EYECATCHER.equals(items[Columns.EYECATCHER.ordinal()]) && items.length==Columns.values().length) {
           try {
                double timestamp = new Double(items[Columns.TIME.ordinal()]);
                long gcHeapSize = new Long(items[Columns.HEAP_SIZE.ordinal()]);
                long gcUsedHeap = new Long(items[Columns.USED_HEAP.ordinal()]);
                double gcPauseTime = new Double(items[Columns.PAUSE_TIME.ordinal()]);

                // In event-only mode no chart data is built, but the event below is still
                // recorded.
                if(!MarshallerImpl.getMarshaller().isEventOnlyMode()){
                    createGCHeapSizeDataPoint(data, timestamp, gcHeapSize);
                    createGCUsedHeapDataPoint(data, timestamp, gcUsedHeap);
                    createGCPauseTimeDataPoint(data, timestamp, gcPauseTime);
                }
    
                // The second argument is heap size minus used heap, so 2048 and 1024 give 1024;
                // the timestamp is truncated to a long, so 1000.9 becomes 1000.
                GCInternalObject gc = new GCInternalObject(gcHeapSize, gcHeapSize - gcUsedHeap, gcPauseTime, (long)timestamp);
                gc.setType(GCType.intToDisplayName(GCType.GLOBAL_INT));
                MarshallerImpl.getMarshaller().getGCEventHandler().addEvent(gc);

                goodData = true;
            } catch (NumberFormatException e) {
                TRACE.logp(Level.WARNING, CLASSNAME , "parse", BAD_DATA_PROVIDED , e); //$NON-NLS-1$
            }
        }
        return goodData;
    }
    
    /**
     * Finds the garbage collection subsystem under the top-level data, creating and attaching one
     * when no subsystem of that type exists. Each data point call looks it up again, so later
     * lines reuse the same subsystem.
     */
    private SubsystemDataBuilder getGCSubsystemData(DataBuilder parentData){
        DataBuilder existingData = parentData.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
        SubsystemDataBuilder gcData;
        if (existingData instanceof SubsystemDataBuilder) {
            gcData = (SubsystemDataBuilder) existingData;
        }
        else {
            gcData = createGCSubsystemData();
            parentData.addData(gcData);
        }
        return gcData;
    }

    private SubsystemDataBuilder createGCSubsystemData(){
        SubsystemDataBuilder gcData = factory.createSubsystemData(JVMLabels.GARBAGE_COLLECTION, "com.ibm.java.diagnostics.healthcenter.gc.perspective"); //$NON-NLS-1$
        return gcData;
    }

    /**
     * Adds one point to the pause-time series on timeAxes at series index 0, creating and
     * attaching the series the first time it is missing.
     */
    private void createGCPauseTimeDataPoint(DataBuilder data, double timestamp, double gcPauseTime){
        DataBuilder gcData = getGCSubsystemData(data);
        String pauseTimeLabel = GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS;
        DataBuilder gcPauseTimeData = gcData.getData(pauseTimeLabel);
        if (gcPauseTimeData == null) {
            gcPauseTimeData = factory.createTwoDimensionalData(pauseTimeLabel,timeAxes);
            gcData.addData(gcPauseTimeData);
        }
        DataPointBuilder dataPointBuilder;
        dataPointBuilder = timeAxes.createDataPointBuilder(0, timestamp, gcPauseTime);
        ((TwoDimensionalDataBuilder)gcPauseTimeData).addDataPointBuilder(dataPointBuilder);
    }

    /**
     * Follows the same pattern as the pause series, but the heap size series is plotted on
     * heapAxes.
     */
    private void createGCHeapSizeDataPoint(DataBuilder data, double timestamp, long gcHeapSize){
        DataBuilder gcData = getGCSubsystemData(data);
        String heapSizeLabel = GCLabels.FLAT_HEAP_SIZE;
        DataBuilder gcHeapSizeData = gcData.getData(heapSizeLabel);
        if (gcHeapSizeData == null) {
            gcHeapSizeData = factory.createTwoDimensionalData(heapSizeLabel,heapAxes);
            gcData.addData(gcHeapSizeData);
        }
        DataPointBuilder dataPointBuilder;
        dataPointBuilder = heapAxes.createDataPointBuilder(0, timestamp, gcHeapSize);
        ((TwoDimensionalDataBuilder)gcHeapSizeData).addDataPointBuilder(dataPointBuilder);
    }

    /**
     * Used heap is recorded under the label for live heap after GC, also on heapAxes.
     */
    private void createGCUsedHeapDataPoint(DataBuilder data, double timestamp, long gcUsedHeap){
        DataBuilder gcData = getGCSubsystemData(data);
        String usedHeapLabel = GCLabels.LIVE_FLAT_HEAP_AFTER_GC;
        DataBuilder gcUsedHeapData = gcData.getData(usedHeapLabel);
        if (gcUsedHeapData == null) {
            gcUsedHeapData = factory.createTwoDimensionalData(usedHeapLabel,heapAxes);
            gcData.addData(gcUsedHeapData);
        }
        DataPointBuilder dataPointBuilder;
        dataPointBuilder = heapAxes.createDataPointBuilder(0, timestamp, gcUsedHeap);
        ((TwoDimensionalDataBuilder)gcUsedHeapData).addDataPointBuilder(dataPointBuilder);
    }
}
