package com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCReasons;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCType;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class DerivedGCDataPostProcessor implements PostProcessor {
    public static final String HEAP_CATEGORY = Messages.getString("VGCParser.heap.category"); //$NON-NLS-1$
    public static final String PAUSE_CATEGORY = Messages.getString("VGCParser.pause.category"); //$NON-NLS-1$
    public static final DataFactory heapFactory = DataFactory.getFactory(HEAP_CATEGORY);
    public static final DataFactory pauseFactory = DataFactory.getFactory(PAUSE_CATEGORY);
    private static final String COMMA = ","; //$NON-NLS-1$

    private static final String ADD_SUMMARY_DATA_METHOD = "addSummaryData"; //$NON-NLS-1$

    private static final String FRAGMENTATION_COMMENT = Messages.getString("DerivedVGCDataPostProcessor.free.comment");//$NON-NLS-1$

    public static final String SCAVENGE = "scavenge";  //$NON-NLS-1$

    private static final int UNSET = -1;
    private static final Logger TRACE = LogFactory.getTrace(DerivedGCDataPostProcessor.class);
    private final String className = getClass().getName();
    private static final DataFactory factory = DataFactory.getFactory(JVMLabels.GARBAGE_COLLECTION);

    //used to avoid reprocessing data that has already been processed
    private IncrementalProgress lastAmountFreedProgress = new IncrementalProgress();
    private IncrementalProgress lastFragmentationProgress = new IncrementalProgress();
    private IncrementalProgress lastUnusableAmountFreedProgress = new IncrementalProgress();
    private IncrementalProgress lastUnusableMashedProgress = new IncrementalProgress();
    private IncrementalProgress lastUnusableSOAProgress = new IncrementalProgress();

    @Override
    public void postprocess(DataBuilder dataSet, OutputProperties properties) {
        TRACE.entering(className, "postprocess"); //$NON-NLS-1$
        addSummaryData(dataSet, properties);
        TRACE.exiting(className, "postprocess"); //$NON-NLS-1$
    }

    private void addSummaryData(final DataBuilder data, final OutputProperties properties) {
        TRACE.entering(className, ADD_SUMMARY_DATA_METHOD);
        Data gcData = data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
        if (gcData != null) {
            addNewTwoDimensionalData((DataBuilder) gcData, properties);
        }
        TRACE.exiting(className, ADD_SUMMARY_DATA_METHOD);
    }

    private void addNewTwoDimensionalData(DataBuilder data, final OutputProperties properties) {
        // Order matters: amount freed for a generational heap needs the amount tenured series,
        // unusable heap can fall back on amount freed, and fragmentation needs both amount freed
        // and unusable heap, so each step must run after the ones it reads.
        calculateAmountTenured(data);
        calculateAmountFreed(data);
        calculateUnusableHeap(data);
        calculateFragmentation(data, properties);
    }

    /**
     * Calculate the amount of memory tenured during each nursery GC.
     * 
     * This is the difference of the free tenured space before the GC and
     * the free tenured space after the GC.
     * 
     * @param data
     */
    private void calculateAmountTenured(final DataBuilder data) {
        TwoDimensionalDataBuilder freeTenuredHeapBefore = getTwoDimensionalData(data,
                GCLabels.FREE_TENURED_HEAP_BEFORE_GC);
        TwoDimensionalDataBuilder freeTenuredHeapAfter = getTwoDimensionalData(data,
                GCLabels.FREE_TENURED_HEAP_AFTER_GC);

        if (freeTenuredHeapBefore == null || freeTenuredHeapBefore.isEmpty() || freeTenuredHeapAfter == null
                || freeTenuredHeapAfter.isEmpty()) {
            return;
        }

        TwoDimensionalDataBuilder amountTenured = getTwoDimensionalDataBuilder(data, GCLabels.AMOUNT_TENURED);

        DataPointBuilder[] tenuredBefores = freeTenuredHeapBefore.getDataPoints();
        for (int i = 0; i < tenuredBefores.length; i++) {
            final DataPointBuilder tenuredBefore = tenuredBefores[i];
            int sequenceUID = tenuredBefore.getSequenceUID();
            double scope = getGCScope(data, sequenceUID);
            // getGCScope returns -1 when there is no type record or no point for this UID. In that
            // case no GC matches nursery and no amount tenured is produced.
            if (scope == GCType.NURSERY_INT) { // ensure this is a nursery GC
                DataPointBuilder tenuredAfter = freeTenuredHeapAfter.getDataPoint(sequenceUID);
                if (tenuredAfter != null) {
                    double after = tenuredAfter.getRawY();
                    double before = tenuredBefore.getRawY();
                    // Tenured is the drop in free tenured space. For example, 500 free before and
                    // 300 after gives 200 tenured.
                    double tenured = before - after;

                    if (amountTenured == null) {
                        AxisPair axisPair = freeTenuredHeapAfter.getAxisPair();
                        amountTenured = factory.createTwoDimensionalData(GCLabels.AMOUNT_TENURED, axisPair);
                        data.addData(amountTenured);
                    }
                    // The x value comes from the after point, and points keep the before point's
                    // sequence UID.
                    amountTenured.addDataPoint(sequenceUID, tenuredAfter.getRawX(), tenured);
                }
            }
        }
    }

    /**
     * The amount freed by each gc is the amount of memory that is free after
     * the GC less the amount of memory that was free before the GC.
     * 
     * For a generational heap this is based on the free nursery space; for
     * nursery GCs the amount tenured is taken off the free nursery after.
     * The "after all GCs" series are preferred, falling back to the plain
     * "after GC" series when they are missing.
     * 
     * If don't have a nursery heap before the GC, then calculate differently.
     * 
     * @param data
     */
    private void calculateAmountFreed(final DataBuilder data) {
        // determines if the heap if flat or generational, since amount freed
        // will be calculated differently.
        TwoDimensionalDataBuilder freeNurseryHeapBefore = getTwoDimensionalData(data,
                GCLabels.FREE_NURSERY_HEAP_BEFORE_GC);
        // fall back to the plain free nursery after series if there is no alternate one
        TwoDimensionalDataBuilder freeNurseryHeapAfter = getTwoDimensionalData(data,
                GCLabels.FREE_NURSERY_HEAP_AFTER_ALL_GCS);
        // The "after all GCs" series is preferred, and the plain "after GC" series is used only
        // when it is absent entirely.
        if (freeNurseryHeapAfter == null) {
            freeNurseryHeapAfter = getTwoDimensionalData(data, GCLabels.FREE_NURSERY_HEAP_AFTER_GC);
        }
        TwoDimensionalDataBuilder freeHeapBefore = getTwoDimensionalData(data, GCLabels.FREE_FLAT_HEAP_BEFORE_GC);
        // fall back to the plain free flat after series if there is no alternate one
        TwoDimensionalDataBuilder freeHeapAfter = getTwoDimensionalData(data, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS);
        if (freeHeapAfter == null) {
            freeHeapAfter = getTwoDimensionalData(data, GCLabels.FREE_FLAT_HEAP_AFTER_GC);
        }

        TwoDimensionalDataBuilder tenured = getTwoDimensionalData(data, GCLabels.AMOUNT_TENURED);

        // Determine what sort of heap we are running from the presence of a
        // free_nursery before.
        if (freeNurseryHeapBefore == null || freeNurseryHeapBefore.isEmpty()) {
            calculateAmountFreedForFlatHeap(data, freeHeapBefore, freeHeapAfter);
        } else { // running generational
            calculateAmountFreedForGenerationalHeap(data, freeNurseryHeapBefore, freeNurseryHeapAfter, tenured,
                    freeHeapBefore, freeHeapAfter);
        }
    }

    private void calculateAmountFreedForGenerationalHeap(final DataBuilder data,
            final TwoDimensionalData freeNurseryHeapBefore, final TwoDimensionalDataBuilder freeNurseryHeapAfter,
            final TwoDimensionalDataBuilder tenured, final TwoDimensionalDataBuilder freeHeapBefore,
            final TwoDimensionalDataBuilder freeHeapAfter) {
        // Without an amount tenured series, nursery GCs cannot be adjusted, so nothing is
        // produced.
        if (tenured == null) {
            return; // can not generate this data
        }

        TwoDimensionalDataBuilder amountFreed = getTwoDimensionalDataBuilder(data, GCLabels.AMOUNT_FREED);
        // Amount freed is the increase in free space for the nursery
        DataPointBuilder[] nurseryHeapBefores = freeNurseryHeapBefore.getDataPoints();
        for (int i = 0; i < nurseryHeapBefores.length; i++) {
            DataPointBuilder nurseryHeapBefore = nurseryHeapBefores[i];
            int sequenceUID = nurseryHeapBefore.getSequenceUID();

            // On the first pass amountFreed is null, so nothing is skipped until the series
            // exists.
            if (lastAmountFreedProgress.hasProcessed(nurseryHeapBefore, amountFreed)) {
                continue; // already processed
            }

            DataPointBuilder nurseryHeapAfter = freeNurseryHeapAfter.getDataPoint(sequenceUID);
            if (nurseryHeapAfter == null) {
                continue;
            }

            double before;
            double after;
            double freed;

            String comment = nurseryHeapAfter.getComment();

            // For non-nursery GCs the free flat before and after points are used. Both must exist for
            // this UID or the GC is skipped without being marked.
            if (getGCScope(data, sequenceUID) != GCType.NURSERY_INT) {
                DataPointBuilder heapBefore = freeHeapBefore.getDataPoint(sequenceUID);
                if (heapBefore == null) {
                    continue;
                }
                DataPointBuilder heapAfter = freeHeapAfter.getDataPoint(sequenceUID);
                if (heapAfter == null) {
                    continue;
                }

                before = heapBefore.getRawY();
                after = heapAfter.getRawY();
            } else { // a nursery GC
                DataPointBuilder tenuredPoint = tenured.getDataPoint(sequenceUID);
                if (tenuredPoint == null) {
                    continue;
                }

                before = nurseryHeapBefore.getRawY();
                // The tenured amount is subtracted from nursery free after. For example, nursery
                // 100 before, 400 after and 50 tenured gives 350 after, so 250 is freed.
                after = nurseryHeapAfter.getRawY() - tenuredPoint.getRawY();
            }

            // Freed is positive when free space grew.
            freed = after - before;

            if (amountFreed == null) {
                // The axis is taken from the flat free after series, so that series must exist
                // once a point is produced.
                AxisPair axisPair = freeHeapAfter.getAxisPair();
                amountFreed = factory.createTwoDimensionalData(GCLabels.AMOUNT_FREED, axisPair);
                data.addData(amountFreed);
            }
            // The x value comes from the nursery before point, and the comment comes from the
            // nursery after point.
            amountFreed.addDataPoint(sequenceUID, nurseryHeapBefore.getRawX(), freed, comment);
            lastAmountFreedProgress.setProcessed(nurseryHeapBefore);
        }
    }

    /**
     * This method does a check to see if there is a free_flat_before and
     * free_flat_after. If these are present we can calculate the amount freed
     * as a difference. Otherwise the live flat heap before and after are used.
     * 
     * @param data
     */
    private void calculateAmountFreedForFlatHeap(final DataBuilder data,
            final TwoDimensionalData freeHeapBefore, final TwoDimensionalDataBuilder freeHeapAfter) {
        // Check to see if we have free_before and free_after values.
        if (freeHeapBefore != null && freeHeapAfter != null) {
            TwoDimensionalDataBuilder amountFreed = getTwoDimensionalDataBuilder(data, GCLabels.AMOUNT_FREED);

            DataPointBuilder[] heapBefores = freeHeapBefore.getDataPoints();
            for (int i = 0; i < heapBefores.length; i++) {
                DataPointBuilder heapBefore = heapBefores[i];
                int sequenceUID = heapBefore.getSequenceUID();

                if (lastAmountFreedProgress.hasProcessed(heapBefore, amountFreed)) {
                    continue; // already processed
                }

                DataPointBuilder heapAfter = freeHeapAfter.getDataPoint(sequenceUID);
                if (heapAfter == null) {
                    continue;
                }

                // Freed is after minus before because these are free-space series. The live-heap
                // branch below reverses the order.
                double after = heapAfter.getRawY();
                double before = heapBefore.getRawY();
                double freed = after - before;

                if (amountFreed == null) {
                    AxisPair axisPair = freeHeapAfter.getAxisPair();
                    amountFreed = factory.createTwoDimensionalData(GCLabels.AMOUNT_FREED, axisPair);
                    data.addData(amountFreed);
                }

                // Unlike the generational case, the x value here comes from the after point and no
                // comment is carried.
                amountFreed.addDataPoint(sequenceUID, heapAfter.getRawX(), freed);
                lastAmountFreedProgress.setProcessed(heapBefore);
            }
            // The live heap fallback runs only when either free flat series is missing.
            return;
        }

        // Running in flat mode
        // Amount freed is the difference in the before and after amounts of live memory.
        TwoDimensionalData liveHeapBefore = getTwoDimensionalData(data, GCLabels.LIVE_FLAT_HEAP_BEFORE_GC);
        TwoDimensionalDataBuilder liveHeapAfter = getTwoDimensionalData(data, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);

        // Both series are checked here. The after series is read for every point below.
        if (liveHeapBefore == null || liveHeapAfter == null) {
            return;
        }

        TwoDimensionalDataBuilder amountFreed = getTwoDimensionalDataBuilder(data, GCLabels.AMOUNT_FREED);

        DataPointBuilder[] heapBefores = liveHeapBefore.getDataPoints();
        for (int i = 0; i < heapBefores.length; i++) {
            DataPointBuilder heapBefore = heapBefores[i];
            int sequenceUID = heapBefore.getSequenceUID();

            if (lastAmountFreedProgress.hasProcessed(heapBefore, amountFreed)) {
                continue;
            }

            DataPointBuilder heapAfter = liveHeapAfter.getDataPoint(sequenceUID);
            if (heapAfter == null) {
                continue;
            }

            String comment = heapAfter.getComment();
            double before = heapBefore.getRawY();
            double after = heapAfter.getRawY();
            // Live memory shrinks as memory is freed, so freed is before minus after. For example,
            // 800 live before and 300 after gives 500 freed.
            double freed = before - after;

            if (amountFreed == null) {
                AxisPair axisPair = liveHeapAfter.getAxisPair();
                amountFreed = factory.createTwoDimensionalData(GCLabels.AMOUNT_FREED, axisPair);
                data.addData(amountFreed);
            }

            amountFreed.addDataPoint(sequenceUID, heapBefore.getRawX(), freed, comment);
            lastAmountFreedProgress.setProcessed(heapBefore);
        }
    }

    /**
     * Fragmentation is calculated to be the unusable heap divided by the
     * amount of requested memory.
     * 
     * @param data
     */
    private void calculateFragmentation(final DataBuilder data, final OutputProperties properties) {
        TwoDimensionalData amountFreed = getTwoDimensionalData(data, GCLabels.AMOUNT_FREED);
        TwoDimensionalData unusableHeap = getTwoDimensionalData(data, GCLabels.UNUSED_HEAP);
        if (unusableHeap == null) {
            unusableHeap = getTwoDimensionalData(data, GCLabels.UNUSED_TENURED_HEAP);
        }

        TwoDimensionalDataBuilder objectSize = getTwoDimensionalData(data, GCLabels.MINIMUM_REQUESTED_BYTES);

        // All three inputs are required. If any is missing, no fragmentation is produced.
        if (unusableHeap == null || objectSize == null || amountFreed == null) {
            return;
        }

        DataPointBuilder[] unusablePoints = unusableHeap.getDataPoints();

        XDataAxis xAxis = amountFreed.getXAxis();
        TwoDimensionalDataBuilder fragmentation = getTwoDimensionalDataBuilder(data, GCLabels.FRAGMENTATION);

        // requested sizes are read in the units of the unusable data, then restored
        String originalRequestUnits = objectSize.getYAxis().getUnits();

        try {
            String yUnits = unusableHeap.getYAxis().getBaseUnitName();
            objectSize.getYAxis().getAxis().setUnits(yUnits);

            for (int i = 0; i < unusablePoints.length; i++) {
                DataPointBuilder unusablePoint = unusablePoints[i];
                int sequenceUID = unusablePoint.getSequenceUID();

                if (lastFragmentationProgress.hasProcessed(unusablePoint, fragmentation)) {
                    continue; // already processed
                }

                // exclude any GC that involved the nursery since the heap
                // requests will be for tenured not the heap size
                double scope = getGCScope(data, sequenceUID);
                double reason = getGCReason(data, sequenceUID);
                // Nursery GCs and GCs whose reason matches SYS_INT or CON_INT are left out. A
                // missing reason reads as -1 and does not exclude the GC.
                if (scope == GCType.NURSERY_INT || reason == GCReasons.SYS_INT || reason == GCReasons.CON_INT) {
                    // Excluded GCs are still marked as processed so the progress marker moves past
                    // them. They never get a fragmentation point, so hasProcessed will still
                    // report them unprocessed later.
                    lastFragmentationProgress.setProcessed(unusablePoint);
                    continue; // exclude these GCs from the calculation
                }

                DataPointBuilder requestedPoint = objectSize.getDataPoint(sequenceUID);
                // A GC with no requested size is skipped without being marked, so it is retried on
                // the next pass.
                if (requestedPoint == null) {
                    continue;
                }

                // getY is used rather than getRawY because the request axis was switched to the
                // unusable series' base units above, so the ratio has no units. For example, 2048
                // unusable over 512 requested gives 4.
                double requested = requestedPoint.getY();

                double x = unusablePoint.getRawX();
                double y = unusablePoint.getRawY() / requested;

                // The comment is the unusable point's own comment followed by
                // "unusable,requested", for example "...2048.0,512.0".
                String comment = unusablePoint.getComment() + unusablePoint.getRawY() + COMMA + requested;

                if (fragmentation == null) {
                    // The fragmentation series reuses the amount freed x axis but has a plain
                    // number y axis, since it is a ratio.
                    AxisPair axisPair = factory.createAxisPair(xAxis, GCAxes.NUMBER_AXIS.createDataAxis(properties, UnitLabels.HASH_SIGN));
                    fragmentation = heapFactory.createTwoDimensionalData(GCLabels.FRAGMENTATION, axisPair);
                    data.addData(fragmentation);
                }

                fragmentation.addDataPoint(sequenceUID, x, y, comment);
                lastFragmentationProgress.setProcessed(unusablePoint);
            }
        } finally {
            // The request axis units are restored in finally, so the shared series keeps its
            // original units even if the loop throws.
            objectSize.getYAxis().getAxis().setUnits(originalRequestUnits);
        }
    }

    /**
     * Unusable heap is taken from the free SOA or free flat heap before the GC,
     * or otherwise calculated as:
     * unused heap = free heap after gc - amount_freed
     * No unusable heap is produced for gencon.
     * 
     * @param data
     */
    private void calculateUnusableHeap(final DataBuilder data) {
        TwoDimensionalDataBuilder unusedHeap = null;
        TwoDimensionalData freeHeapBefore = getTwoDimensionalData(data, GCLabels.FREE_TENURED_HEAP_BEFORE_GC);
        // isGencon stays true only when free tenured before data exists. Every fallback below
        // clears it.
        boolean isGencon = true;

        // first try the free tenured heap
        if (freeHeapBefore == null || freeHeapBefore.isEmpty()) {
            // Next, try the SOA data
            freeHeapBefore = getTwoDimensionalData(data, GCLabels.FREE_SOA_BEFORE_GC);
            // no soa so fall back to flat
            if (freeHeapBefore == null) {
                freeHeapBefore = getTwoDimensionalData(data, GCLabels.FREE_FLAT_HEAP_BEFORE_GC);
            }
            isGencon = false;
        }

        // the before data is only used directly if it covers most of the flat heap size points
        TwoDimensionalData flatSize = getTwoDimensionalData(data, GCLabels.FLAT_HEAP_SIZE);
        int flatLength = 0;
        if (flatSize != null) {
            flatLength = flatSize.getDataPoints().length;
        }
        // The before series is used directly only when it has more than 90% as many points as the
        // flat heap size series. With 100 flat size points it needs at least 91. With no flat size
        // series, any non-null series counts, even an empty one.
        boolean validSOA = freeHeapBefore != null && freeHeapBefore.getDataPoints().length > flatLength * 0.9;

        // For SOA situations, the heap is really flat and should use the
        // available flat heap before data

        if (validSOA) {
            // When the free tenured series was found, isGencon is true and this returns null, so
            // no unusable heap is produced for gencon.
            unusedHeap = doUnusableHeapFromSOA(data, freeHeapBefore, isGencon);
        }

        else if (freeHeapBefore == null || freeHeapBefore.isEmpty()) {
            // no before data found, calculate unusable using amount freed
            unusedHeap = doUnusableHeapBasedOnAmountFreed(data, freeHeapBefore, isGencon);
        }

        else { // combine the soa before and flat before data
            unusedHeap = mashTogetherSOAAndFlatHeapForUnusableHeap(data, isGencon);
        }

        if (unusedHeap != null && !unusedHeap.isEmpty()) {
            // The unusable builders are created by the helper methods but only attached to the
            // data here, and only when they hold at least one point.
            data.addData(unusedHeap);
        }
    }

    private TwoDimensionalDataBuilder doUnusableHeapBasedOnAmountFreed(final Data data,
            final TwoDimensionalData freeHeapBefore, boolean isGencon) {
        TwoDimensionalDataBuilder unusedHeap = null;

        // calculate unusable heap based on free after and amount freed
        TwoDimensionalDataBuilder amountFreed = getTwoDimensionalData(data, GCLabels.AMOUNT_FREED);
        TwoDimensionalDataBuilder freeHeap = getTwoDimensionalData(data, GCLabels.FREE_TENURED_HEAP_AFTER_GC);
        /** could still be flat */
        if (freeHeap == null) {
            freeHeap = getTwoDimensionalData(data, GCLabels.FREE_FLAT_HEAP_AFTER_GC);
            isGencon = false;
        }

        // This returns null, rather than an empty series, when the heap is gencon or either input
        // is missing.
        if (isGencon || amountFreed == null || freeHeap == null) {
            return unusedHeap;
        }

        DataPointBuilder[] freeHeapPoints = freeHeap.getDataPoints();
        String unusedLabel;
        if (isGencon) {
            unusedLabel = GCLabels.UNUSED_TENURED_HEAP;
        } else {
            unusedLabel = GCLabels.UNUSED_HEAP;
        }
        // This picks up any existing unusable series so that a repeat pass appends to it.
        unusedHeap = getTwoDimensionalDataBuilder(data, unusedLabel);

        for (int i = 0; i < freeHeapPoints.length; i++) {
            DataPointBuilder freeHeapPoint = freeHeapPoints[i];
            int sequenceUID = freeHeapPoint.getSequenceUID();

            if (lastUnusableAmountFreedProgress.hasProcessed(freeHeapPoint, unusedHeap)) {
                continue; // already processed
            }

            // exclude any GC that involved the nursery since the heap requests
            // will be for tenured not the heap size
            double scope = getGCScope(data, sequenceUID);
            double reason = getGCReason(data, sequenceUID);
            if (scope == GCType.NURSERY_INT || reason == GCReasons.SYS_INT || reason == GCReasons.CON_INT) {
                lastUnusableAmountFreedProgress.setProcessed(freeHeapPoint);
                continue;
            }

            DataPointBuilder freedDataPointBuilder = amountFreed.getDataPoint(sequenceUID);

            if (freedDataPointBuilder == null) {
                // A GC without an amount freed point is skipped unmarked and retried on the next
                // pass.
                continue;
            }

            double freed = freedDataPointBuilder.getRawY();
            double free = freeHeapPoint.getRawY();
            double x = freeHeapPoint.getRawX();

            // The comment is built from the message template, with amount freed and free after as
            // arguments.
            String comment = MessageFormat.format(FRAGMENTATION_COMMENT, new Double(freed), new Double(free));

            // For example, 100 free after and 30 freed gives 70 unusable.
            double y = free - freed; // amount in unusable is free
                                     // after - amount freed

            if (unusedHeap == null) {
                // A new series takes its axes from amount freed, not from the free heap series.
                AxisPair axisPair = amountFreed.getAxisPair();
                unusedHeap = heapFactory.createTwoDimensionalData(unusedLabel, axisPair);
            }

            unusedHeap.addDataPoint(sequenceUID, x, y, comment);
            lastUnusableAmountFreedProgress.setProcessed(freeHeapPoint);
        }
        return unusedHeap;
    }

    /*
     * soa and/or flat data were found, try to mash them together
     */
    private TwoDimensionalDataBuilder mashTogetherSOAAndFlatHeapForUnusableHeap(Data data, boolean isGencon) {
        TwoDimensionalDataBuilder unusedHeap = null;
        // first try SOA data
        TwoDimensionalDataBuilder soaBefore = getTwoDimensionalData(data, GCLabels.FREE_SOA_BEFORE_GC);
        // finally, try flat data to mash up with soa data
        TwoDimensionalDataBuilder flatBefore = getTwoDimensionalData(data, GCLabels.FREE_FLAT_HEAP_BEFORE_GC);
        // SOA and flat before series are both required.
        if (isGencon || soaBefore == null || flatBefore == null) {
            return unusedHeap;
        }

        // The flat series drives the loop, so a GC with only an SOA point and no flat point is
        // never included.
        DataPointBuilder[] flatPoints = flatBefore.getDataPoints();
        String unusedLabel = isGencon ? GCLabels.UNUSED_TENURED_HEAP : GCLabels.UNUSED_HEAP;
        unusedHeap = getTwoDimensionalDataBuilder(data, unusedLabel);

        for (int i = 0; i < flatPoints.length; i++) {
            DataPointBuilder flatDataPointBuilder = flatPoints[i];
            int sequenceUID = flatDataPointBuilder.getSequenceUID();

            if (lastUnusableMashedProgress.hasProcessed(flatDataPointBuilder, unusedHeap)) {
                continue; // already processed
            }

            // exclude any GC that involved the nursery since the heap requests
            // will be for tenured not the heap size
            double scope = getGCScope(data, sequenceUID);
            double reason = getGCReason(data, sequenceUID);
            if (scope == GCType.NURSERY_INT || reason == GCReasons.SYS_INT || reason == GCReasons.CON_INT) {
                lastUnusableMashedProgress.setProcessed(flatDataPointBuilder);
                continue;
            }

            double y;
            DataPointBuilder soaPoint = soaBefore.getDataPoint(sequenceUID);
            // The SOA free value wins when present, and otherwise the flat free value is used for
            // that GC.
            if (soaPoint != null) {
                y = soaPoint.getRawY();
                // if soa data, capture free soa before as unusable
            } else {
                // use the free flat before if not soa data point
                y = flatDataPointBuilder.getRawY();
            }

            double x = flatDataPointBuilder.getRawX();

            if (unusedHeap == null) { // hasn't been initialized yet, so init it with the
                // appropriate axis, grab axis based on flat before
                AxisPair axisPair = flatBefore.getAxisPair();
                unusedHeap = heapFactory.createTwoDimensionalData(unusedLabel, axisPair);
            }

            // Points carry no comment, unlike the amount freed path.
            unusedHeap.addDataPoint(sequenceUID, x, y);
            lastUnusableMashedProgress.setProcessed(flatDataPointBuilder);
        }

        return unusedHeap;
    }

    private TwoDimensionalDataBuilder doUnusableHeapFromSOA(final Data data,
            final TwoDimensionalData freeHeapBefore, boolean isGencon) {
        TwoDimensionalDataBuilder unusedHeap = null;
        TwoDimensionalData soaBefore = freeHeapBefore;

        // The gencon case yields nothing here.
        if (isGencon || soaBefore == null) { // unsupported
            return unusedHeap;
        }

        DataPointBuilder[] soaPoints = soaBefore.getDataPoints();
        String unusedLabel = isGencon ? GCLabels.UNUSED_TENURED_HEAP : GCLabels.UNUSED_HEAP;
        unusedHeap = getTwoDimensionalDataBuilder(data, unusedLabel);

        for (int i = 0; i < soaPoints.length; i++) {
            DataPointBuilder soaDataPointBuilder = soaPoints[i];
            int sequenceUID = soaDataPointBuilder.getSequenceUID();

            if (lastUnusableSOAProgress.hasProcessed(soaDataPointBuilder, unusedHeap)) {
                continue; // already processed
            }

            // exclude any GC that involved the nursery since the heap
            // requests will be for
            // tenured not the heap size
            double reason = getGCReason(data, sequenceUID);
            double scope = getGCScope(data, sequenceUID);
            if (scope == GCType.NURSERY_INT || reason == GCReasons.SYS_INT || reason == GCReasons.CON_INT) {
                lastUnusableSOAProgress.setProcessed(soaDataPointBuilder);
                continue;
            }

            if (unusedHeap == null) { // hasn't been initialized yet, so
                // init it with the appropriate axis
                AxisPair axisPair = soaBefore.getAxisPair();
                unusedHeap = heapFactory.createTwoDimensionalData(unusedLabel, axisPair);

            }
            // The free before value is copied directly as the unusable amount.
            unusedHeap.addDataPoint(sequenceUID, soaDataPointBuilder.getRawX(), soaDataPointBuilder.getRawY());
            lastUnusableSOAProgress.setProcessed(soaDataPointBuilder);
        }
        return unusedHeap;
    }

    private TwoDimensionalDataBuilder getTwoDimensionalData(final Data data, final String label) {
        Data dataItem = data.getData(label);
        // Anything under the label that is not a two dimensional builder is treated as absent.
        if (dataItem instanceof TwoDimensionalDataBuilder) {
            return (TwoDimensionalDataBuilder) dataItem;
        }
        return null;
    }

    private TwoDimensionalDataBuilder getTwoDimensionalDataBuilder(final Data data, final String label) {
        Data dataItem = data.getData(label);
        if (dataItem instanceof TwoDimensionalDataBuilder) {
            return (TwoDimensionalDataBuilder) dataItem;
        }
        return null;
    }

    /**
     * Tracks the last processed sequence UID so that data points are
     * calculated incrementally rather than recalculated.
     */
    private static class IncrementalProgress {
        /**
         * UNSET (-1) means no point has been processed yet, so the first pass never skips
         * anything.
         */
        private int lastProcessedSequenceUID = UNSET;

        /**
         * A point counts as processed only when its sequence UID is at or below the last recorded
         * UID and the target series already holds a point for it. This relies on points arriving
         * in ascending sequence UID order. When the target series does not exist yet (null),
         * nothing is skipped.
         */
        public boolean hasProcessed(DataPointBuilder point, TwoDimensionalData targetData) {
            if (targetData == null) {
                return false;
            }

            int sequenceUID = point.getSequenceUID();
            // Both conditions are needed. An earlier point that was skipped for missing data has
            // no point in the target, so it is tried again on a later pass.
            if (lastProcessedSequenceUID != UNSET && sequenceUID <= lastProcessedSequenceUID) {
                DataPoint processedPoint = targetData.getDataPoint(sequenceUID);
                if (processedPoint != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Records only the latest UID, not a set, so it assumes calls come in ascending sequence
         * order.
         */
        public void setProcessed(DataPointBuilder point) {
            int sequenceUID = point.getSequenceUID();
            lastProcessedSequenceUID = sequenceUID;
        }
    }

    /**
     * @param data
     * @param sequenceUID
     * @return the GC reason from the reason record, or -1 if not available
     */
    private double getGCReason(final Data data, int sequenceUID) {
        // use the gc reason record to get the reason
        TwoDimensionalDataBuilder reasonRecord = getTwoDimensionalDataBuilder(data, GCLabels.GC_REASON_RECORD);
        if (reasonRecord != null) {
            DataPointBuilder reasonPoint = reasonRecord.getDataPoint(sequenceUID);
            if (reasonPoint != null) {
                return reasonPoint.getY();
            }
        }
        // Returned as -1.0, which is assumed not to equal any reason constant.
        return UNSET;
    }

    /**
     * @param data
     * @param sequenceUID
     * @return the GC scope from the type record, or -1 if not available
     */
    private double getGCScope(final Data data, int sequenceUID) {
        // use the gc type record to get the scope
        TwoDimensionalDataBuilder scopeRecord = getTwoDimensionalDataBuilder(data, GCLabels.GC_TYPE_RECORD);
        if (scopeRecord != null) {
            DataPointBuilder scopePoint = scopeRecord.getDataPoint(sequenceUID);
            if (scopePoint != null) {
                // The scope uses the raw y value, while the reason lookup uses getY.
                return scopePoint.getRawY();
            }
        }
        return UNSET;

    }

}
