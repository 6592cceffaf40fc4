/*
 * Derives extra Oracle garbage-collection tuples from ones already parsed: free heap after
 * collection as heap size minus used heap, and combined eden-plus-survivor usage before and after
 * collection as sums. postprocess applies these to the top-level data set and then to each of its
 * variants. Each derivation reads two source tuples by label, pairs their points by array index
 * and adds a new tuple under a third label. A derivation adds nothing when its target label
 * already exists, when either source is missing or empty, or when the two sources differ in point
 * count.
 */
package com.ibm.java.diagnostics.visualizer.gc.solarissupport.postprocessor;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.solarissupport.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.InstanceVGCParser;
import com.ibm.java.diagnostics.visualizer.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.logging.Logger;

public class DerivedOraclePostProcessor implements PostProcessor {

    /**
     * Factory shared with the VGC parser, used to build every derived tuple.
     */
    private static final DataFactory heapFactory     = InstanceVGCParser.heapFactory;
    /**
     * Localized comment attached to every derived data point, marking it as computed rather than
     * parsed.
     */
    private static final String      CALCULATED_DATA = Messages.getString( "DerivedOraclePostProcessor.calculated.data.comment" ); //$NON-NLS-1$

    private static final Logger      TRACE           = LogFactory.getTrace( DerivedOraclePostProcessor.class );

    public void postprocess( DataSet dataSet, OutputProperties outputProperties ) {

        // The top-level set is handled first; each variant then gets its own derived tuples built
        // from its own data.
        this.addDerivedData( dataSet );

        Variant[] variants = dataSet.getVariants();
        for ( int i = 0; i < variants.length; i++ ) {
            this.addDerivedData( variants[ i ] );

        }

        // Free heap is derived once more on the top-level set after the variants; because the
        // target-exists check comes first, a set that already holds the tuple gets nothing added.
        calculateFreeHeapAfter( dataSet );

    }

    /**
     * The free-heap and cumulative derivations read and write disjoint labels, so neither depends
     * on the other's output and their order does not change the result.
     */
    private void addDerivedData( AggregateData dataSet ) {
        calculateFreeHeapAfter( dataSet );
        addCumulativeTuples( dataSet );

    }

    /**
     * Adds combined eden and survivor usage before and after collection.
     */
    private void addCumulativeTuples( AggregateData dataSet ) {

        calculateCumulativeData( dataSet,
                                 "OracleVGCLabels.used.eden.before", //$NON-NLS-1$
                                 "OracleVGCLabels.used.survivor.before", //$NON-NLS-1$
                                 "OracleVGCLabels.used.eden.survivor.before" ); //$NON-NLS-1$

        calculateCumulativeData( dataSet,
                                 "OracleVGCLabels.used.eden.after", //$NON-NLS-1$
                                 "OracleVGCLabels.used.survivor.after", //$NON-NLS-1$
                                 "OracleVGCLabels.used.eden.survivor.after" ); //$NON-NLS-1$

    }

    /**
     * Sums two tuples point by point into a new tuple, for example eden 30 and survivor 5 at the
     * same index give 35.
     */
    private void calculateCumulativeData( AggregateData dataSet,
                                          String tupleOneLabel,
                                          String tupleTwoLabel,
                                          String totalTupleLabel ) {
        TupleData tupleOne = dataSet.getTupleData( tupleOneLabel );
        TupleData tupleTwo = dataSet.getTupleData( tupleTwoLabel );

        if ( ( dataSet.getTupleData( totalTupleLabel ) != null ) || ( tupleTwo == null ) || tupleTwo.isEmpty()
                || ( tupleOne == null ) || tupleOne.isEmpty() ) {
            // Tuple already exists or is null: don't add
            return;
        }

        // Data points should be sorted by sequence uid
        TupleDataBuilder totalTuple = heapFactory.createTupleData( totalTupleLabel,
                                                                   Messages.getString( totalTupleLabel ),
                                                                   tupleOne.getXAxis(),
                                                                   tupleOne.getYAxis() );
        // The total inherits the first tuple's axes and metadata, so both inputs are taken to
        // share the same units.
        totalTuple.setTupleMetaData( tupleOne.getTupleMetaData() );

        DataPoint[] tupleOnePoints = tupleOne.getDataPoints();
        DataPoint[] tupleTwoPoints = tupleTwo.getDataPoints();

        // Points are paired by position, not matched by sequence UID, so unequal lengths abandon
        // the total and the builder made above is never added.
        if ( tupleOnePoints.length != tupleTwoPoints.length ) {
            return;
        }

        for ( int i = 0; i < tupleOnePoints.length; i++ ) {
            double total = tupleTwoPoints[ i ].getRawY() + tupleOnePoints[ i ].getRawY();
            // Each sum takes the first tuple's sequence UID and x value; the second tuple's are
            // not used.
            totalTuple.addDataPoint( tupleOnePoints[ i ].getSequenceUID(),
                                     tupleOnePoints[ i ].getRawX(),
                                     total,
                                     CALCULATED_DATA );
        }
        dataSet.add( totalTuple );

    }

    /**
     * Derive free heap after from used heap after and heap size after.
     */
    private void calculateFreeHeapAfter( AggregateData dataSet ) {
        // Any failure in the derivation, including runtime errors from the tuple calls, is logged
        // as a warning and swallowed, so the caller goes on to the cumulative tuples and the
        // remaining variants.
        try {

            calculateMissingDifferenceTuple( dataSet,
                                             "OracleVGCLabels.used.heap.after", //$NON-NLS-1$
                                             "OracleVGCLabels.heap.size.after", //$NON-NLS-1$
                                             "OracleVGCLabels.free.heap.after" ); //$NON-NLS-1$
        }

        catch ( Throwable t ) {
            // TRACE this, not crucial
            TRACE.warning( t.toString() );
        }
    }

    /**
     * Calculates a missing data set based on two other data sets.
     * 
     * Used in Oracle: calculate free heap after.
     * 
     * @param dataSet
     * @param knownTupleLabel
     * @param totalTupleLabel
     * @param differenceTupleLabel
     */
    private void calculateMissingDifferenceTuple( AggregateData dataSet,
                                                  String knownTupleLabel,
                                                  String totalTupleLabel,
                                                  String differenceTupleLabel ) {
        // With the call above, known is used heap and total is heap size, so for example size 512
        // and used 200 give free 312 at that index.
        TupleData knownTuple = dataSet.getTupleData( knownTupleLabel );
        TupleData totalTuple = dataSet.getTupleData( totalTupleLabel );

        if ( ( dataSet.getTupleData( differenceTupleLabel ) != null ) || ( totalTuple == null )
                || totalTuple.isEmpty() || ( knownTuple == null ) || knownTuple.isEmpty() ) {
            // Tuple already exists: don't add
            // or final sets are already empty
            return;
        }

        // Data points should be sorted by sequence uid
        TupleDataBuilder differenceTuple = heapFactory.createTupleData( differenceTupleLabel,
                                                                        Messages.getString( differenceTupleLabel ),
                                                                        knownTuple.getXAxis(),
                                                                        knownTuple.getYAxis() );
        // The difference tuple takes its axes and metadata from the known tuple, not from the
        // total.
        differenceTuple.setTupleMetaData( knownTuple.getTupleMetaData() );

        DataPoint[] knownPoints = knownTuple.getDataPoints();
        DataPoint[] totalPoints = totalTuple.getDataPoints();

        // As with the sums, pairing is by index, so a length mismatch drops the whole derivation.
        if ( knownPoints.length != totalPoints.length ) {
            return;
        }

        for ( int i = 0; i < knownPoints.length; i++ ) {
            // The result is not clamped, so a known value above the total at some index gives a
            // negative point.
            double difference = totalPoints[ i ].getRawY() - knownPoints[ i ].getRawY();
            differenceTuple.addDataPoint( knownPoints[ i ].getSequenceUID(),
                                          knownPoints[ i ].getRawX(),
                                          difference,
                                          CALCULATED_DATA );
        }
        dataSet.add( differenceTuple );

    }
}
