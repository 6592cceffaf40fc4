/*
 * Builds a moving-average series for each of three heap-related tuples, once for the whole data
 * set and once for each of its variants. For each tuple that exists and has at least windowLength
 * points, a running sum over a fixed window is kept. Each window's mean is written as a new point
 * placed at the x value of the window's middle point, so the new series lines up in time with the
 * source data. The finished series is labelled with the rolling-average prefix plus the source
 * label, and it is added back into the same aggregate it was computed from.
 */
package com.ibm.java.diagnostics.visualizer.postprocessor.vgc.analysis;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.HiddenVGCLabels;
import com.ibm.java.diagnostics.visualizer.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class RollingAveragesPostProcessor implements PostProcessor {
    private final String className = this.getClass().getName();
    private static final Logger TRACE = LogFactory.getTrace (RollingAveragesPostProcessor.class);

    /**
     * Comment text attached to every generated point, marking it as calculated rather than parsed.
     */
    private static final String CALCULATED_DATA = com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages.getString("DerivedVGCDataPostProcessor.calculated.data.comment");
    /**
     * Every average series is built through the factory obtained for DataFactory.HIDDEN.
     */
    private static final DataFactory hiddenFactory = DataFactory.getFactory(DataFactory.HIDDEN);
    
    /**
     * Each label here does three jobs: it is looked up in the aggregate, it is the message key for
     * the display name, and it is the suffix of the generated label.
     */
    private static String [] tuples = new String[] {"VGCLabels.live.heap.after.global.gc", "VGCLabels.amount.freed", "VGCLabels.live.normal.heap.after.gc"};
    /**
     * Number of points averaged per output point; it is also the minimum tuple size that produces
     * any output.
     */
    private static int windowLength = 50;

    /**
     * The top-level aggregate and each variant are processed separately, so each one gets averages
     * of its own data only.
     */
    public void postprocess(DataSet dataSet, OutputProperties properties) {
        TRACE.entering(className, "postprocess");
        calculateRollingAverages(dataSet);

        Variant[] variants = dataSet.getVariants();
        for (int i = 0; i < variants.length; i++) {
            calculateRollingAverages(variants[i]);
    	}
        TRACE.exiting(className, "postprocess");
    }
	
    private static final String ROLLING_AVERAGE_DISPLAY = com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages.getString("RollingAveragesPostProcessor.rolling.average.display");
    
    private void calculateRollingAverages(AggregateData ds) {
        for (String t : tuples) {
            TupleData d = ds.getTupleData(t);
            if (d == null)
                continue;

            // Empty tuples are skipped without creating an output series.
            if(!d.isEmpty()) {
                DataPoint [] dataPoints = d.getDataPoints();
                if(dataPoints.length < windowLength) /* window requires a minimum of windowLength datapoints */
                    continue;

                AxisPair axisPair = d.getAxisPair();
                // The label is HiddenVGCLabels.ROLLING_AVERAGE, a space and the source tuple
                // label, so each source tuple maps to exactly one average label.
                String label = new StringBuilder(String.valueOf(HiddenVGCLabels.ROLLING_AVERAGE)).append(" ").append(t).toString();
                String displayName = MessageFormat.format(ROLLING_AVERAGE_DISPLAY, com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages.getString(t));
                TupleDataBuilder m = hiddenFactory.createTupleData(label, displayName, axisPair);
                // TableType.NONE is set on the series metadata.
                m.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.NONE, null));

                int windowStart = 0;
                int windowEnd = windowLength;
                double rollingAverage = 0.0;
                double rollingSum = 0.0;

                /* calculate initial average so we have a starting position */
                for (int idx = windowStart; idx < windowEnd; idx++)
                    rollingSum += dataPoints[idx].getRawY();

                /* find the first point */
                rollingAverage = rollingSum / windowLength;
                // The first mean is placed at the middle of window 0..49, which is index 25.
                m.addDataPoint(dataPoints[windowEnd/2].getSequenceUID(), dataPoints[windowEnd/2].getRawX(), rollingAverage, CALCULATED_DATA);

                /* calculate all subsequent points */
                for (int idx = 0; idx < dataPoints.length-windowLength; idx++) {
                    rollingSum -= dataPoints[idx].getRawY();
                    rollingSum += dataPoints[idx+windowEnd].getRawY();

                    rollingAverage = rollingSum / windowLength;
                    // The middle of the window now spanning idx+1..idx+50.
                    m.addDataPoint(dataPoints[idx+1+windowEnd/2].getSequenceUID(), dataPoints[idx+1+windowEnd/2].getRawX(), rollingAverage, CALCULATED_DATA);
                }
                // The series is added only after all its points are in place.
                ds.add(m);
            }
        }
    }
}
