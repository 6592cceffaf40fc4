/*
 * Exposes a histogram as a two-dimensional data set whose points are BarData bars held in an array
 * supplied through setDataPoints. The array is null until that first call, so isEmpty reports true
 * and the index lookups return null, while getDataPoints and getAllDataPoints require it to be
 * set. Adding and deleting points has no effect, and of the summary methods only getMinY and
 * getMaxY compute anything, by scanning the bars. The generator given at construction is kept for
 * getHistogramDataGenerator.
 */
package com.ibm.java.diagnostics.healthcenter.rt.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistogramData extends DataImpl implements
        TwoDimensionalDataBuilder
{
    /**
     * Elements may be null; the min and max scans skip them.
     */
    BarData[] barData;
    AxisPair axisPair;
    int size;
    String units;
    HistogramDataGenerator dataGen;

    public HistogramData(String id, String name, AxisPair axisPair, HistogramDataGenerator histogramDataGen)
    {
        super(id, name);
        this.axisPair = axisPair;
        this.dataGen = histogramDataGen;
    }
    
    public HistogramDataGenerator getHistogramDataGenerator()
    {
        return dataGen;
    }
    
    /**
     * Pruning by time leaves the bars as they are.
     */
    public void removeOldDataBeforeTime(double offsetTime, String xUnits)
    {
    }

    public boolean isEmpty()
    {
        if (barData == null)
            return true;
        else
            return false;
    }

    public void addDataPoint(int sequence, double x, double y, String comment)
    {
        // Not Implemented
    }

    public void addDataPoint(int sequence, double x, double y)
    {
        // Not Implemented
    }

    public DataPointBuilder addDataPointBuilder(double y, String comment)
    {
        // Not Implemented
        return null;
    }

    public DataPointBuilder addDataPointBuilder(double y)
    {
        // Not Implemented
        return null;
    }

    public void addDataPointBuilder(DataPointBuilder dataPointBuilder)
    {
        // Not Implemented
    }

    public boolean deleteDataPointBuilder(DataPointBuilder point)
    {
        // Not Implemented
        return false;
    }

    public void deleteLastDataPoint()
    {
        // Not Implemented
    }

    public DataPointBuilder getDataPoint(int index)
    {
        return getDataPointFromUncroppedData(index);
    }

    public DataPointBuilder getDataPointFromUncroppedData(int index)
    {
        // Once bars are set, an index outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
        if (barData != null)
            return barData[index];
        else
            return null;
    }

    public BarData[] getDataPoints()
    {
        // Returns a copy of the array, so callers cannot swap bars in this object, though the
        // BarData objects themselves are shared.
        BarData[] ret = new BarData[barData.length];
        System.arraycopy(barData, 0, ret, 0, barData.length);
        return ret;
    }

    public DataPointBuilder getLastDataPoint()
    {
        if (barData != null)
            return barData[barData.length-1];
        else
            return null;
    }

    public void setDataPoints(DataPointBuilder[] builder)
    {
        barData = new BarData[builder.length];
        // The cast needs the argument to be a BarData[] at runtime, not just a DataPointBuilder[]
        // holding bars, or ClassCastException is thrown. Copying means later changes to the
        // caller's array do not reach this data.
        System.arraycopy((BarData[])builder, 0, barData, 0, (builder).length);
    }

    public void setLabel(String newName)
    {
        label = newName;
    }

    public AxisPair getAxisPair()
    {
        return axisPair;
    }

    public DataPointBuilder getMaxX()
    {
        // Not Implemented
        return null;
    }

    public DataPointBuilder getMaxY()
    {
        if (barData == null)
            return null;

        int i = 0;
        DataPointBuilder maxData = null;
        while (i < barData.length)
        {
            if (barData[i] != null)
            {
                // Strict greater-than keeps the earliest bar on ties; counts 2, 5, 5 return the
                // bar at index 1.
                if (maxData == null || barData[i].getRawY() > maxData.getRawY())
                    maxData = barData[i];
            }
            i++;
        }
        return maxData;
    }

    public double getMeanX()
    {
        // Not Implemented
        return 0.0d;
    }

    public double getMeanY()
    {
        // Not Implemented
        return 0.0d;
    }

    public DataPointBuilder getMinX()
    {
        // Not Implemented
        return null;
    }

    public DataPointBuilder getMinY()
    {
        if (barData == null)
            return null;

        int i = 0;
        DataPointBuilder minData = null;
        while (i < barData.length)
        {
            if (barData[i] != null)
            {
                // Strict less-than keeps the earliest bar on ties; counts 0, 3, 0 return the bar
                // at index 0.
                if (minData == null || barData[i].getRawY() < minData.getRawY())
                    minData = barData[i];
            }
            i++;
        }
        return minData;
    }

    public double getRawMeanX()
    {
        // Not Implemented
        return 0.0d;
    }

    public double getRawMeanY()
    {
        // Not Implemented
        return 0.0d;
    }

    public double getRawTotalX()
    {
        // Not Implemented
        return 0.0d;
    }

    public double getRawTotalY()
    {
        // Not Implemented
        return 0.0d;
    }

    public double getTotalX()
    {
        // Not Implemented
        return 0.0d;
    }

    public double getTotalY()
    {
        // Not Implemented
        return 0.0d;
    }

    public XDataAxis getXAxis()
    {
        return axisPair.getXAxis();
    }

    public YDataAxis getYAxis()
    {
        return axisPair.getYAxis();
    }

    public void setUnits(String units)
    {
        this.units = units;
    }

    public String getUnits()
    {
        return units;
    }

    public List<DataPointBuilder> getAllDataPoints() {
        // The list is a new ArrayList, so changing it leaves the bar array untouched; the bars
        // must already be set.
        final List<DataPointBuilder> retval = new ArrayList<DataPointBuilder>(barData.length);
        retval.addAll(Arrays.asList(barData));
        return retval;
    }

    public DataPointBuilder getDataPoint(double xAxisPosition) {
        // Not Implemented
        return null;
    }

}
