/*
 * Builds the two-dimensional chart series for parsed GC data inside one parent DataBuilder. The
 * constructor prepares one axis pair for each kind of value (time, native time, heap, number,
 * bytes, objects moved, age, scope, reason), all sharing a single x axis. getTwoDimensionalData
 * finds a series by key or creates it on first use, so the add methods need no setup. Every point
 * carries the ThreadState's sequenceUID, and incrementSequenceNumber assigns that from a counter
 * held by this instance, so the points added between two increments share one sequence number.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.j9;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Logger;

public class GCModelUtil {

    private static final Logger TRACE = LogFactory.getTrace(GCModelUtil.class);
    /**
     * Parent builder for every series made here; it also holds the low and high allocation
     * threshold string items.
     */
    private DataBuilder data;
    private final String comment = null;
    
    /**
     * Starts at -1, so the first incrementSequenceNumber call gives 0.
     */
    private int sequenceNumber = -1;

    private AxisPair timeAxes;
    private AxisPair nativeTimeAxes;
    private AxisPair heapAxes;
    private AxisPair numberAxes;
    private AxisPair bytesAxes;
    private AxisPair flippedAxes;
    private AxisPair ageAxes;
    private AxisPair scopeAxes;
    private AxisPair reasonAxes;
    /**
     * Read only when a series is created, so setEnabled changes new series but leaves existing
     * ones as they are.
     */
    private boolean isEnabled;
    private DataBuilder rootData;
    
    private static final DataFactory factory = DataFactory.getFactory();

    
    /**
     * The x axis is built once and shared by every pair. The age axis is labelled with a localized
     * "number of flips" message, and the others come from GCAxes or AxisUtil helpers.
     */
    public GCModelUtil(DataBuilder data, OutputProperties properties, TraceMetaData traceMetaData, DataBuilder rootData) {
        assert data != null;
        this.data = data;
        this.rootData = rootData;
        YDataAxis reasonAxis = GCAxes.prepareGCReasonsAxis(properties);
        YDataAxis timeAxis = GCAxes.prepareTimeAxis(properties);
        YDataAxis nativeTimeAxis = AxisUtil.prepareTimeAxis(properties);
        YDataAxis heapAxis = GCAxes.prepareHeapAxis(properties);
        YDataAxis numberAxis = GCAxes.prepareNumberAxis(properties);
        XDataAxis xAxis = AxisUtil.prepareXAxis(properties);
        YDataAxis ageAxis = GCAxes.AGE_AXIS.createDataAxis(properties, com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages.getString("VGCAxes.number.of.flips")); //$NON-NLS-1$
        YDataAxis bytesAxis = GCAxes.prepareBytesAxis(properties);

        numberAxes = factory.createAxisPair(xAxis, numberAxis);
        timeAxes = factory.createAxisPair(xAxis, timeAxis);
        nativeTimeAxes = factory.createAxisPair(xAxis, nativeTimeAxis);
        heapAxes = factory.createAxisPair(xAxis, heapAxis);
        bytesAxes = factory.createAxisPair(xAxis, bytesAxis);
        reasonAxes = factory.createAxisPair(xAxis, reasonAxis);
        YDataAxis flippedAxis = GCAxes.prepareObjectsMovedAxis(properties);
        flippedAxes = factory.createAxisPair(xAxis, flippedAxis);
        ageAxes = factory.createAxisPair(xAxis, ageAxis);
        YDataAxis scopeAxis = GCAxes.prepareGCScopeAxis(properties);
        scopeAxes = factory.createAxisPair(xAxis, scopeAxis);
        
        isEnabled = data.isEnabled();
    }
    
    public TwoDimensionalDataBuilder getTimeTwoDimensionalData(String key) {
        return getTwoDimensionalData(key, timeAxes);
    }
    
    public TwoDimensionalDataBuilder getNativeTimeTwoDimensionalData(String key) {
        return getTwoDimensionalData(key, nativeTimeAxes);
    }
    
    public TwoDimensionalDataBuilder getNumberTwoDimensionalData(String key) {
        return getTwoDimensionalData(key, numberAxes);
    }
    
    public TwoDimensionalDataBuilder getHeapTwoDimensionalData(String key) {
        return getTwoDimensionalData(key, heapAxes);
    }
    
    public TwoDimensionalDataBuilder getScopeTwoDimensionalData(String key) {
    	return getTwoDimensionalData(key, scopeAxes);
    }

    public TwoDimensionalDataBuilder getTwoDimensionalData(String key, AxisPair axes) {
        // The cast assumes that any item already stored under key is a two-dimensional builder. If
        // the key exists, the axes argument is ignored and the existing series keeps its own axes.
        TwoDimensionalDataBuilder dataBuilder = (TwoDimensionalDataBuilder) data.getData(key);
        if (dataBuilder == null) {
            dataBuilder = factory.createTwoDimensionalData(key, axes);
            // The new series takes the current isEnabled value before it is added to the parent.
            dataBuilder.setEnabled(isEnabled);
            data.addData(dataBuilder);
        }
        return dataBuilder;
    }

    public void addFlippedDataPoint(ThreadState ts, String key, double time, double value) {
        TwoDimensionalDataBuilder data = getTwoDimensionalData(key, flippedAxes);
        data.addDataPointBuilder(flippedAxes.createDataPointBuilder(ts.sequenceUID, time, value, comment));
    }

    public void addAgeDataPoint(ThreadState ts, String key, double time, double value) {
        TwoDimensionalDataBuilder ageAxis = getTwoDimensionalData(key, ageAxes);
        ageAxis.addDataPointBuilder(ageAxes.createDataPointBuilder(ts.sequenceUID, time, value, comment));
    }


    /**
     * freeHeap is the amount of free space in TENURED after the collection.
     * load is the size of TENURED space.
     */
    public void addAfterTenuredInformation(ThreadState ts, double time, long freeHeap, long load){
        // Records both values at the same time and sequence number, in two heap series: free
        // tenured space after GC and tenured size.
        addHeapDataPoint(ts, GCLabels.FREE_TENURED_HEAP_AFTER_GC, time, Long.valueOf(freeHeap));
        addHeapDataPoint(ts, GCLabels.TENURED_SIZE, time, Long.valueOf(load));
    }

    public void addNativeTimeDataPoint(ThreadState ts, String key, double time, double pause) {
        // A negative pause is dropped and logged instead of plotted; a pause of zero is still
        // recorded.
        if (pause >= 0) {
            TwoDimensionalDataBuilder tdb = getNativeTimeTwoDimensionalData(key);
            // The point is built from the series' own axis pair, which stays correct even when the
            // series was first created with other axes.
            tdb.addDataPointBuilder(tdb.getAxisPair().createDataPointBuilder(ts.sequenceUID, time, pause, comment));
        } else {
            warnForNegativePause(key, time, pause);
        }
    }

    public void addTimeDataPoint(ThreadState ts, String key, double time, double pause) {
        if (pause >= 0) {
            TwoDimensionalDataBuilder tdb = getTimeTwoDimensionalData(key);
            tdb.addDataPointBuilder(tdb.getAxisPair().createDataPointBuilder(ts.sequenceUID, time, pause, comment));
        } else {
            warnForNegativePause(key, time, pause);
        }
    }

    private void warnForNegativePause(String key, double time, double pause) {
        String pattern = com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages.getString("VGCModelUtil.adding.negative.time"); //$NON-NLS-1$
        // The time is cast to long and shown as a Date, so it is read as milliseconds since the
        // epoch; a time of 1500.7 shows as 1500 ms after the epoch.
        Object[] args = new Object[]{key, new Date((long) time), Double.valueOf(pause)};
        TRACE.warning(MessageFormat.format(pattern, args));
    }

    public void addHeapDataPoint(ThreadState ts, String key, double time, Long value, String comment) {
        TwoDimensionalDataBuilder tdb = getHeapTwoDimensionalData(key);
        tdb.addDataPointBuilder(heapAxes.createDataPointBuilder(ts.sequenceUID, time, value.longValue(), comment));
    }
    public void addHeapDataPoint(ThreadState ts, String key, double time, Long value) {
        addHeapDataPoint(ts, key, time, value, comment);
    }

    public void addScopeDataPoint(ThreadState ts, String key, double time, int enumValue) {
        TwoDimensionalDataBuilder tdb = getScopeTwoDimensionalData(key);
        tdb.addDataPointBuilder(scopeAxes.createDataPointBuilder(ts.sequenceUID, time, enumValue, comment));
    }

    public void addNumberDataPoint(ThreadState ts, String key, double time, Long value) {
        TwoDimensionalDataBuilder tdb = getNumberTwoDimensionalData(key);
        tdb.addDataPointBuilder(numberAxes.createDataPointBuilder(ts.sequenceUID, time, value.longValue(), comment));
    }

    public void addByteDataPoint(ThreadState ts, String key, double time, Long value) {
        TwoDimensionalDataBuilder tdb = getTwoDimensionalData(key, bytesAxes);
        tdb.addDataPointBuilder(bytesAxes.createDataPointBuilder(ts.sequenceUID, time, value.longValue(), comment));
    }
    public void addAllocationThresholdSettings(ThreadState ts, Long low, Long high, boolean force) {
        // Without force, an already recorded threshold is kept
        if (!force && data.getData("low_allocation_threshold") != null) { //$NON-NLS-1$
            return;
        }
        StringDataImpl lowData = new StringDataImpl("low_allocation_threshold", low.toString()); //$NON-NLS-1$
        // Removing before adding replaces the value instead of keeping two items under one name.
        data.removeData("low_allocation_threshold"); //$NON-NLS-1$
        data.addData(lowData);

        StringDataImpl highData = new StringDataImpl("high_allocation_threshold", high.toString()); //$NON-NLS-1$
        data.removeData("high_allocation_threshold"); //$NON-NLS-1$
        data.addData(highData);
    }

    public AllocationThresholdDataPointImpl addLargeAllocationDataPoint(ThreadState ts, String key, double time, Long value, Long lowThreshold, Long highThreshold) {
        TwoDimensionalDataBuilder byteDataBuilder = getTwoDimensionalData(key, bytesAxes);
        // The point gets the two thresholds and the root builder, and it is returned so the caller
        // can keep working with it after it is added.
        AllocationThresholdDataPointImpl dataPoint = new AllocationThresholdDataPointImpl(ts.sequenceUID, time, value.longValue(), bytesAxes, lowThreshold.longValue(), highThreshold.longValue(), rootData);
        byteDataBuilder.addDataPointBuilder(dataPoint);
        return dataPoint;
    }

    public OutOfLineAllocationDataPoint addOutOfLineAllocationDataPoint(ThreadState ts, double time, Long value, Long callSites, String hex) {
           TwoDimensionalDataBuilder tdb = getTwoDimensionalData(GCLabels.OUT_OF_LINE_OBJECT_ALLOCATION, bytesAxes);
           OutOfLineAllocationDataPoint dataPoint = new OutOfLineAllocationDataPoint(ts.sequenceUID, time, value.longValue(), bytesAxes, callSites, hex, rootData);
           tdb.addDataPointBuilder(dataPoint);
           // The same point object is added twice: once to the overall out-of-line series and once
           // to a child series named by hex, which is created with the bytes axes the first time
           // that hex value appears.
           DataBuilder topLevelData = ((DataBuilder)tdb).getTopLevelData(hex);
           if (topLevelData == null) {
               topLevelData = factory.createTwoDimensionalData(hex, bytesAxes);
               tdb.addData(topLevelData);
           }
           ((TwoDimensionalDataBuilder) topLevelData).addDataPointBuilder(dataPoint);
           return dataPoint;
    }

    public void addReasonDataPoint(ThreadState ts, String key, double time, int reasonCode) {
        TwoDimensionalDataBuilder dataBuilder = getTwoDimensionalData(key, reasonAxes);
        dataBuilder.addDataPointBuilder(reasonAxes.createDataPointBuilder(ts.sequenceUID, time, reasonCode, comment));
    }

    public void incrementSequenceNumber(ThreadState ts) {
        // Counter is per instance, not per ThreadState: after two increments, on any thread
        // states, the second one gets 1.
        sequenceNumber++;
        ts.sequenceUID = sequenceNumber;
    }

    public void setEnabled(boolean isEnabled) {
        // Affects only series created after this call, because getTwoDimensionalData applies the
        // flag at creation time.
        this.isEnabled = isEnabled;
    }

}
