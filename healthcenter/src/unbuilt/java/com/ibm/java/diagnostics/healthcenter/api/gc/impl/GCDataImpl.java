/*
 * Exposes the garbage collection data of one monitored JVM by reading the GARBAGE_COLLECTION
 * top-level data held by the base class. Scalar statistics come from the SUMMARY table through
 * getGCSummaryData, which returns one cell of a named row as text; the public getters then parse
 * that text into numbers. Composite row names are built as section + " - " + statistic. Time
 * series and allocation events are copied from data point builders into new API objects on every
 * call, so each call returns a fresh array, and an empty one when the data is absent.
 * startNotifying launches daemon Updater threads that poll the three series and send JMX
 * notifications tagged with the HEAPSIZEDATA, USEDHEAPDATA or PAUSETIMEDATA strings.
 */
package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCData;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCPreferences;
import com.ibm.java.diagnostics.healthcenter.api.gc.HeapData;
import com.ibm.java.diagnostics.healthcenter.api.gc.ObjectAllocationEvent;
import com.ibm.java.diagnostics.healthcenter.api.gc.OutOfLineAllocationEvent;
import com.ibm.java.diagnostics.healthcenter.api.gc.PauseData;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.Summariser;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.SummarisingPostProcessorLabels;

import java.util.Date;

import javax.management.Notification;

public class GCDataImpl extends HealthCenterDataImpl implements GCData {

    /**
     * EQUALS makes the public prefixes "lowallocationthreshold=" and "highallocationthreshold=".
     * DASH joins a section name to a statistic name to form a summary row key.
     */
    private static final String EQUALS = "=";
    public static final String SET_LOW_ALLOCATION_THRESHOLD = "lowallocationthreshold" + EQUALS;
    public static final String SET_HIGH_ALLOCATION_THRESHOLD = "highallocationthreshold" + EQUALS;
    private static final String DASH = " - ";

    /**
     * One preferences object per instance, created here and returned by reference from
     * getPreferences, so every caller sees the same object.
     */
    private GCPreferences prefs = new GCPreferences();
    /**
     * Hold the last notification of each kind. Updater threads replace them each time they send,
     * so they are written from threads other than the caller's.
     */
    private Notification heapSizeNotify;
    private Notification usedHeapNotify;
    private Notification pauseNotify;

    public GCDataImpl(Data jvmData) {
        super(jvmData);
    }

    /**
     * Reads the FLAT_HEAP_SIZE series; getUsedHeapData reads LIVE_FLAT_HEAP_AFTER_GC through the
     * same helper.
     */
    public HeapData[] getHeapSizeData() {
        return getHeapData(GCLabels.FLAT_HEAP_SIZE);
    }

    public HeapData[] getUsedHeapData() {
        return getHeapData(GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
    }

    /**
     * Uses the same PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS series as getMin/Max/MeanPauseTime, so
     * the points and those statistics describe the same data.
     */
    public PauseData[] getGCPauseTimeData() {
        return getPauseData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
    }

    /**
     * Starts at UNSET, not 0, so a missing or non-numeric summary cell returns UNSET. The other
     * count getters in this class return 0 in that case.
     */
    public int getConcurrentCollectionCount() {
        int count = UNSET;
        String data = getGCSummaryData(SummarisingPostProcessorLabels.CONCURRENT_COLLECTION_COUNT);
        if (data != null) {
            try {
                // Parses a decimal integer; for example "12" gives 12, while text such as "n/a"
                // throws and leaves the initial value.
                count = new Integer(data);
            } catch (NumberFormatException e) {
                // We haven't got all the data yet
            }
        }
        return count;
    }

    /**
     * Matches by case-sensitive substring, testing in this order. A mode string that contains
     * several of the names maps to the first one tested. A string that contains none of them, or
     * no summary row at all, gives UNKNOWN.
     */
    public Enum<GCmodes> getGCMode() {
        String data = getGCSummaryData(SummarisingPostProcessorLabels.GC_MODE);
        if (data != null) {
            if (data.contains("gencon")) {
                return GCData.GCmodes.GENCON;
            } else if (data.contains("optavgpause")) {
                return GCData.GCmodes.OPTAVGPAUSE;
            } else if (data.contains("optthruput")) {
                return GCData.GCmodes.OPTTHRUPUT;
            } else if (data.contains("balanced")) {
                return GCData.GCmodes.BALANCED;
            } else if (data.contains("metronome")) {
                return GCData.GCmodes.METRONOME;
            }
        }
        return GCData.GCmodes.UNKNOWN;
    }

    /**
     * The row key is GLOBAL_COLLECTIONS + " - " + MEAN_GC_PAUSE_TIME. It must match the summary
     * row name exactly, or getGCSummaryData returns null.
     */
    public double getGlobalAverageGCPauseTime() {
        return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.GLOBAL_COLLECTIONS + DASH + SummarisingPostProcessorLabels.MEAN_GC_PAUSE_TIME));
    }

    public double getGlobalAverageCollectionInterval() {
        return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.GLOBAL_COLLECTIONS + DASH + SummarisingPostProcessorLabels.MEAN_INTERVAL_COLLECTIONS));
    }

    /**
     * Starts at 0 rather than UNSET, so a missing row counts as no collections. getGCCount relies
     * on this when it adds this count to the nursery count.
     */
    public int getGlobalGCCount() {
        int count = 0;
        String data = getGCSummaryData(SummarisingPostProcessorLabels.GLOBAL_COLLECTIONS + DASH + SummarisingPostProcessorLabels.NUMBER_OF_COLLECTIONS);
        if (data != null) {
            try {
                count = new Integer(data);
            } catch (NumberFormatException e) {
                // We haven't got all the data yet
            }
        }
        return count;
    }

    /**
     * Same lookup-and-convert pattern as the other summary getters. Here the cell text is
     * converted to a long.
     */
    public long getLargestMemoryRequest() {
        return convertSummaryToLong(getGCSummaryData(SummarisingPostProcessorLabels.LARGEST_MEMORY_REQUEST));
    }

    public double getNurseryAverageGCPauseTime() {
        return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.MINOR_COLLECTIONS + DASH + SummarisingPostProcessorLabels.MEAN_GC_PAUSE_TIME));
    }

    public double getNurseryAverageCollectionInterval() {
        return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.MINOR_COLLECTIONS + DASH
                + SummarisingPostProcessorLabels.MEAN_INTERVAL_COLLECTIONS));
    }

    public int getNurseryGCCount() {
        int count = 0;
        String data = getGCSummaryData(SummarisingPostProcessorLabels.MINOR_COLLECTIONS + DASH + SummarisingPostProcessorLabels.NUMBER_OF_COLLECTIONS);
        if (data != null) {
            try {
                count = new Integer(data);
            } catch (NumberFormatException e) {
                // We haven't got all the data yet
            }
        }
        return count;
    }

    /**
     * The key joins the MINOR_COLLECTIONS section with AMOUNT_FLIPPED, in the same way as the
     * other nursery rows.
     */
    public long getNurseryTotalAmountFlipped() {
        return convertSummaryToLong(getGCSummaryData(SummarisingPostProcessorLabels.MINOR_COLLECTIONS + DASH + SummarisingPostProcessorLabels.AMOUNT_FLIPPED));
    }

    public int getGMPCycleCount() {
        return convertSummaryToInt(getGCSummaryData(SummarisingPostProcessorLabels.GMP_CYCLE_COUNT));
    }

    public int getAverageGMPCollections() {
        return convertSummaryToInt(getGCSummaryData(SummarisingPostProcessorLabels.GMP_MEAN_COLLECTIONS));
    }

    public int getQuantumCollectionCount() {
        return convertSummaryToInt(getGCSummaryData(SummarisingPostProcessorLabels.TOTAL_NUMBER_OF_QUANTUM_COLLECTIONS));
    }

    public int getSynchGCCount() {
        return convertSummaryToInt(getGCSummaryData(Summariser.TOTAL_NUMBER_OF_SYNCHGC_COLLECTIONS));
    }

    public int getNumberOfAllocationFailures() {
        return convertSummaryToInt(getGCSummaryData(SummarisingPostProcessorLabels.ALLOCATION_FAILURE_COUNT));
    }

    /**
     * The summary cell is passed through stripPercentSymbol before being returned as a double.
     */
    public double getProportionTimeSpentInGCPause() {
        return stripPercentSymbol(getGCSummaryData(SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_IN_GARBAGE_COLLECTION_PAUSES));
    }

    public double getProportionTimeSpentUnpaused() {
        return stripPercentSymbol(getGCSummaryData(SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_UNPAUSED));
    }

    /**
     * The rate cell is text and goes through extractRate rather than a plain numeric conversion.
     */
    public double getRateOfGarbageCollection() {
        return extractRate(getGCSummaryData(SummarisingPostProcessorLabels.RATE_OF_GARBAGE_COLLECTION));
    }

    /**
     * Reads the FORCED_COLLECTION_COUNT row. As with getGlobalGCCount, a missing or unparsable
     * cell gives 0.
     */
    public int getNumberSystemGC() {
        int count = 0;
        String data = getGCSummaryData(SummarisingPostProcessorLabels.FORCED_COLLECTION_COUNT);
        if (data != null) {
            try {
                count = new Integer(data);
            } catch (NumberFormatException e) {
                // We haven't got all the data yet
            }
        }
        return count;
    }

    /**
     * path names a child series of the GC data, and getEventData returns its builders or null.
     * Each builder's raw x and raw y become the time and value of one HeapDataImpl, in builder
     * order. The method returns a zero-length array, never null.
     */
    private HeapData[] getHeapData(String path) {
        HeapData[] heapData = new HeapData[0];
        Data data = getJvmData().getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
        if (data != null) {
            DataPointBuilder[] builders = getEventData(data, path);
            if (builders != null) {
                heapData = new HeapData[builders.length];
                int i = 0;
                for (DataPointBuilder builder : builders) {
                    heapData[i] = new HeapDataImpl(builder.getRawX(), builder.getRawY());
                    ++i;
                }
            }

        }
        return heapData;
    }

    /**
     * Same traversal as getHeapData, but it builds PauseDataImpl objects.
     */
    private PauseData[] getPauseData(String path) {
        PauseData[] pauseData = new PauseData[0];
        Data data = getJvmData().getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
        if (data != null) {
            DataPointBuilder[] builders = getEventData(data, path);
            if (builders != null) {
                pauseData = new PauseData[builders.length];
                int i = 0;
                for (DataPointBuilder builder : builders) {
                    // Both raw values are cast to long, which drops any fraction; a raw pause of
                    // 12.7 becomes 12.
                    pauseData[i] = new PauseDataImpl((long) builder.getRawX(), (long) builder.getRawY());
                    ++i;
                }
            }
        }
        return pauseData;
    }

    private String getGCSummaryData(String path) {
        // Returns null if the top level GC data is absent, much as getHeapData and getPauseData
        // return empty arrays in that case.
        Data topLevelData = getJvmData().getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
        // The SUMMARY child is cast to TableData, so a child of another type there throws
        // ClassCastException.
        TableData data = topLevelData == null ? null : (TableData) topLevelData.getData(SummarisingPostProcessorLabels.SUMMARY);
        if (data == null) {
            return null;
        }
        // Looks the row up by its exact key, then returns the element at index 1 of that row,
        // converted with toString.
        if (data.get(path) != null) {
            return data.get(path).get(1).toString();
        } else {
            return null;
        }
    }

    /**
     * Overrides a base class hook by returning the label of the tuning recommendation row.
     */
    @Override
    protected String getRecommendationLabel() {
        return SummarisingPostProcessorLabels.TUNING_RECOMMENDATION;
    }

    /**
     * Overrides a base class hook by returning the GARBAGE_COLLECTION label as the subsystem.
     */
    @Override
    protected String getSubsystemLabel() {
        return JVMLabels.GARBAGE_COLLECTION;
    }

    public GCPreferences getPreferences() {
        return prefs;
    }

    /**
     * Each point in the OBJECT_ALLOCATION_THRESHOLD series becomes one event, in series order. An
     * absent series gives an empty array.
     */
    public ObjectAllocationEvent[] getObjectAllocationEvents() {
        ObjectAllocationEvent[] result = new ObjectAllocationEvent[0];
        Data data = getJvmData().getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
        TwoDimensionalData eventData = data == null ? null : (TwoDimensionalData) data.getData(GCLabels.OBJECT_ALLOCATION_THRESHOLD);
        if (eventData != null) {
            DataPointBuilder[] dataPointBuilders = eventData.getDataPoints();
            int length = dataPointBuilders.length;
            result = new ObjectAllocationEvent[length];
            for (int i = 0; i < length; ++i) {
                // Every point must be an AllocationThresholdDataPointImpl, or the cast throws. The
                // event gets the stack top, raw x, the full stack and raw y truncated to long.
                AllocationThresholdDataPointImpl dp = (AllocationThresholdDataPointImpl) dataPointBuilders[i];
                result[i] = new ObjectAllocationEventImpl(dp.getStackTop(), dp.getRawX(), dp.getFullStack(), (long) dp.getRawY());
            }
        }
        return result;
    }

    /**
     * Mirrors getObjectAllocationEvents for the OUT_OF_LINE_OBJECT_ALLOCATION series.
     */
    public OutOfLineAllocationEvent[] getOutOfLineAllocationEvents() {
        OutOfLineAllocationEvent[] events = new OutOfLineAllocationEvent[0];
        Data data = getJvmData().getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
        TwoDimensionalData oola = data == null ? null : (TwoDimensionalData) data.getData(GCLabels.OUT_OF_LINE_OBJECT_ALLOCATION);
        if (oola != null) {
            DataPointBuilder[] dpb = oola.getDataPoints();
            int length = dpb.length;
            events = new OutOfLineAllocationEvent[length];
            for (int i = 0; i < length; ++i) {
                // Points must be OutOfLineAllocationDataPoint instances. The class name and class
                // address are carried into the event along with time, stack and the truncated raw
                // y.
                OutOfLineAllocationDataPoint dp = (OutOfLineAllocationDataPoint) dpb[i];
                events[i] = new OutOfLineAllocationEventImpl(dp.getRawX(), dp.getFullStack(), (long) dp.getRawY(), dp.getClassName(), dp.getClassAddress());
            }
        }
        return events;
    }

    /**
     * Average time between collections, non-nursery and nursery
     */
    public double getAverageCollectionInterval() {
        // The key has no section prefix, so it reads the combined row rather than the global or
        // minor one.
        return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.MEAN_INTERVAL_COLLECTIONS));
    }

    /**
     * Average gc pause time
     */
    public double getAverageGCPauseTime() {
        return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.MEAN_GC_PAUSE_TIME));
    }

    /**
     * Number of collections (both non-nursery and nursery)
     */
    public int getGCCount() {
        // Falls back to the sum of global and nursery counts only when the result is still UNSET.
        // Since it starts at UNSET, a missing or unparsable row falls back too.
        int count = UNSET;
        String data = getGCSummaryData(SummarisingPostProcessorLabels.NUMBER_OF_COLLECTIONS);
        if (data != null) {
            try {
                count = new Integer(data);
            } catch (NumberFormatException e) {
                // We haven't got all the data yet
            }
        }
        // If the summary data isn't set use the global and nursery data to
        // work out the number of collections
        if (count == UNSET) {
            // For example, with no combined row, 5 global and 40 nursery collections give 45. Each
            // of those getters returns 0 for a missing row, so this sum never yields UNSET.
            count = getGlobalGCCount() + getNurseryGCCount();
        }
        return count;
    }

    /**
     * Uses the default interval.
     */
    public void startNotifying() {
        startNotifying(DEFAULT_NOTIFICATION);
    }

    public void startNotifying(long delay) {
        // Each call starts a new thread, and the thread runs until interrupted, so repeated calls
        // add more notifiers.
        new Updater(delay).start();
    }

    /**
     * Inner thread that reads the series through the outer getters and stores what it sends in the
     * outer notification fields.
     */
    private class Updater extends Thread {
        Date heapTime;
        Date usedHeapTime;
        Date pauseTime;
        long count = 0;
        /**
         * count numbers the notifications of this thread across all three series; delay is the
         * polling interval in milliseconds.
         */
        long delay = DEFAULT_NOTIFICATION;

        public Updater(long delay) {
            // A delay below DEFAULT_NOTIFICATION is ignored, so polling never runs more often than
            // the default interval.
            if (delay >= DEFAULT_NOTIFICATION) {
                this.delay = delay;
            }
            // As a daemon, this thread does not keep the JVM alive.
            setDaemon(true);
        }

        /**
         * Every delay milliseconds, sends a notification for each data series
         * whose newest data point has a time stamp different from the current
         * time
         */
        @Override
        public void run() {
            while (true) {
                try {
                    // All three stamps are taken fresh at the start of each pass.
                    heapTime = new Date();
                    usedHeapTime = new Date();
                    pauseTime = new Date();
                    // Each getHeapSizeData() call rebuilds the array from the model. The series
                    // must be non-empty before its newest point is compared.
                    if (getHeapSizeData() != null && getHeapSizeData().length > 0 && getHeapSizeData()[getHeapSizeData().length - 1].getTime() != heapTime.getTime()) {
                        // The sequence number comes from the shared counter. If all three series
                        // fire on the first pass, they get 0, 1 and 2. This notification has a
                        // null type and no message.
                        heapSizeNotify = new Notification(null, GCDataImpl.this, count++);
                        // The user data tells a listener which series changed; the other two
                        // notifications also carry a message string.
                        heapSizeNotify.setUserData(HEAPSIZEDATA);
                        sendNotification(heapSizeNotify);
                    }
                    if (getUsedHeapData() != null && getUsedHeapData().length > 0 && getUsedHeapData()[getUsedHeapData().length - 1].getTime() != usedHeapTime.getTime()) {
                        usedHeapNotify = new Notification(null, GCDataImpl.this, count++, "UsedHeapData");
                        usedHeapNotify.setUserData(USEDHEAPDATA);
                        sendNotification(usedHeapNotify);
                    }
                    if (getGCPauseTimeData() != null && getGCPauseTimeData().length > 0 && getGCPauseTimeData()[getGCPauseTimeData().length - 1].getTime() != pauseTime.getTime()) {
                        pauseNotify = new Notification(null, GCDataImpl.this, count++, "PauseData");
                        pauseNotify.setUserData(PAUSETIMEDATA);
                        sendNotification(pauseNotify);
                    }
                    // Sleeping after the checks means the first round of notifications goes out as
                    // soon as the thread starts. An interrupt during the sleep reaches the catch
                    // below.
                    sleep(delay);
                } catch (InterruptedException e) {
                    Thread t = Thread.currentThread();
                    // An interrupt is passed to the uncaught exception handler and then stops
                    // this thread.
                    t.getUncaughtExceptionHandler().uncaughtException(t, e);
                    return;
                }
            }
        }
    }

    /**
     * The base class computes the maximum over the FLAT_HEAP_SIZE series, and the cast truncates
     * it to a long.
     */
    public long getMaxHeapSize() {
        return (long) getMaxData(JVMLabels.GARBAGE_COLLECTION, GCLabels.FLAT_HEAP_SIZE);
    }

    public double getMeanHeapSize() {
        return getMeanData(JVMLabels.GARBAGE_COLLECTION, GCLabels.FLAT_HEAP_SIZE);
    }

    public long getMinHeapSize() {
        return (long) getMinData(JVMLabels.GARBAGE_COLLECTION, GCLabels.FLAT_HEAP_SIZE);
    }

    public long getMaxUsedHeap() {
        return (long) getMaxData(JVMLabels.GARBAGE_COLLECTION, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
    }

    public double getMeanUsedHeap() {
        return getMeanData(JVMLabels.GARBAGE_COLLECTION, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
    }

    public long getMinUsedHeap() {
        return (long) getMinData(JVMLabels.GARBAGE_COLLECTION, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
    }

    public long getMaxPauseTime() {
        return (long) getMaxData(JVMLabels.GARBAGE_COLLECTION, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
    }

    /**
     * The mean stays a double, while the min and max pause getters truncate to long.
     */
    public double getMeanPauseTime() {
        return getMeanData(JVMLabels.GARBAGE_COLLECTION, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
    }

    public long getMinPauseTime() {
        return (long) getMinData(JVMLabels.GARBAGE_COLLECTION, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
    }

}
