package com.ibm.java.diagnostics.healthcenter.rt.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.healthcenter.rt.SessionPreferences;

/**
 * This builder wraps a {@link TwoDimensionalData} with an x y plot of the
 * histogram data built from these data. it also produces a 2D bar plot along
 * side this plot to show these data also.
 */
public class HistogramDataGenerator
{

    private DataBuilder outlierData;
    private PlotData masterData;
    private String label;
    private BarData[] barData;
    private int buckets;
    protected HistogramData histogramPlotData;
    AxisPair histogramAxisPair;
    SessionPreferences preferences;
    private static final String HISTOGRAM_SUFFIX = " Histogram Data";
    boolean goodData;

    /**
     * Calculates the index of the bucket that a value falls into.
     * 
     * <p>Note that the bucket is indicated by the right side of the value, with the values:
     *
     *  0 - <step1
     *  step1 - <step2
     *  step2 - <step3 </p>
     *  ...
     * 
     * If the value is less than min, it will be placed in the zero bucket.
     *  
     * @param min the minimum value for the range of data elements.
     * @param step length of an individual bucket
     * @param value entry value to histogram
     */
    private int getIndex(double min, double step, double value) {
        // Bucket i holds values in (min + i*step, min + (i+1)*step]. With min 0 and step 2: 2
        // gives 0, 2.1 gives 1, and 0 gives -1, which is clamped to 0.
        int index = (int) Math.ceil((value - min) / step) - 1;
        if (index < 0) {
            index = 0;
        } else if (index >= buckets) {
            // For the sake of rounding errors
            return buckets - 1;
        }
        return index;
    }
    
    public HistogramDataGenerator(String label, DataBuilder output, PlotData masterData, AxisPair histogramAxisPair, SessionPreferences prefs) {
        this.label = label;
        this.outlierData = output;
        this.histogramAxisPair = histogramAxisPair;
        this.masterData = masterData;
        this.preferences = prefs;
        // The id built here must match the one destroy() removes.
        histogramPlotData = new HistogramData(
                label + HISTOGRAM_SUFFIX, label, histogramAxisPair, this);
        output.addData(histogramPlotData);
        // Bucket count at creation; refresh() reads it again and rebuilds the bars if it changed.
        buckets = prefs.getHistogramBuckets();
        barData = new BarData[buckets];
        for (int i = 0; i < buckets; i++) {
            barData[i] = new BarData(i, histogramAxisPair);
        }
    }
    
    public String getLabel() {
        return label;
    }

    private int getFractionDigits(double value) {
        double d = 0;
        // Above 10 gives 0 digits and above 1 gives 1 digit. Otherwise it is |log10| + 1, rounded:
        // 0.05 gives 2.30, so 2, and 0.001 gives 4.
        if (value > 10) {
            d =0;
        } else if (value > 1) {
            d = 1;
        } else {
            d=Math.abs(Math.log10(value));
            d=d+1;
        }
        int fractionDigits = (int)Math.round(d);
        return fractionDigits;
    }
    /**
     * Synchronized with getPlotData so a reader never sees a half-counted set of bars.
     */
    public synchronized void refresh() {
        if (masterData == null) {
            goodData = false;
            return;
        }

        final DataPointBuilder[] dataPoints = masterData.getDataPoints();
        if(dataPoints.length == 0) {
            goodData = false; 
            return;
        }
        
        // Worked example with 10 buckets: min 0.05 and max 0.376 give 2 digits, so max rounds up
        // to 0.38 and div is 0.04.
        double min = masterData.getMinY().getY();
        double max = masterData.getMaxY().getY();
        
        
        int fractionDigits = getFractionDigits(min != 0 ? min : max);
        min = floorToPrecision(min, fractionDigits);
        max = roundToPrecision(max, fractionDigits);
        buckets = preferences.getHistogramBuckets();
        double div = getDivision(min, max, buckets, fractionDigits);
        
        if (dataPoints.length == 1) {
            max = dataPoints[0].getRawY();
            min = 0;
            // One point has no spread, so the range runs from 0 to the value in steps of the value
            // itself.
            div = max; //This is a hack to make sure that the buckets are correct if the data has one item only.
                        //This data will be this many units to the right of the point, but we have no other data to base the range on
        }

        // Bars are only replaced when the count changes, so the same objects stay shared with
        // histogramPlotData.
        if (barData == null || barData.length != buckets) {
            barData = new BarData[buckets];
            for (int i = 0; i < buckets; i++) {
                barData[i] = new BarData(i, histogramAxisPair);
            }
        }
        double range = min;
        for (int i = 0; i < buckets; i++) {
            // Counts are reset before recounting, because the bars are reused across refreshes.
            barData[i].setValue(0);
            barData[i].setRange(range, range+div);
            barData[i].setFractionDigits(fractionDigits);
            barData[i].setUnits(masterData.getYAxis().getUnits());
            range = range + div;
        }
        
        for (int i = 0; i < dataPoints.length; i++) {
            // getIndex clamps, so a value past the last edge still lands in the last bucket.
            int index = getIndex(min, div, dataPoints[i].getY());
            barData[index].incrementValue();
        }
        histogramPlotData.setDataPoints(barData);
        histogramPlotData.setUnits(masterData.getYAxis().getUnits());
        goodData = true; 
    }

    public synchronized TwoDimensionalData getPlotData() {
       // Null until a refresh has produced bars from non-empty master data.
       if (goodData) return histogramPlotData;
       return null;
    }

    public void destroy() {
        outlierData.removeData(label + HISTOGRAM_SUFFIX);
    }

    private static double roundToPrecision(double max, long precision) {
        double precisionNumber = Math.pow(10, precision);
        // Rounds up to the next multiple of 10^-precision: 0.372 at precision 2 becomes 37, so
        // 0.37, which is below the input and so becomes 0.38.
        long numerator = Math.round(max * precisionNumber);
        double newMax = numerator / precisionNumber;
        if(newMax < max) newMax += 1/precisionNumber;
        return newMax; 
    }

    private static double getDivision(double min, double max, int buckets, int fractionDigits)
    {
        double div = roundToPrecision((max - min) / buckets, fractionDigits);
        // Widens div one unit at a time until the buckets reach max, because rounding can leave
        // the last edge short.
        while(min + div * buckets < max) {
            div += 1 / Math.pow(10, fractionDigits);
        }
        return div;
    }

    private static double floorToPrecision(double num, long value)
    {
        double precisionNumber = Math.pow(10, value);
        // The cast truncates toward zero, so 0.057 at precision 2 gives 0.05.
        long numerator = (long) (num * precisionNumber);
        double newMin = numerator / precisionNumber;
        return newMin; 
    }
}
