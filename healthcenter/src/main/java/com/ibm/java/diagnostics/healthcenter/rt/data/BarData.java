/*
 * Holds one histogram bar as a data point: the bar index serves as x and the count of values in
 * the bar as y, while the lower and upper bounds of its value range feed the text labels. Callers
 * set the range, units and fraction digits, then count with incrementValue or setValue. The x
 * setter is ignored, and comments are built on demand from the range, units and count rather than
 * stored.
 */
package com.ibm.java.diagnostics.healthcenter.rt.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.XDataAxisImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.YDataAxisImpl;

import java.text.NumberFormat;

public class BarData implements DataPointBuilder
{
    int barIndex;
    double lowerRange, upperRange;
    int value;
    YDataAxisImpl yAxis;
    XDataAxisImpl xAxis;
    String units;
    int fractionDigits;
    
    public BarData(int barIndex, AxisPair axisPair)
    {
        this.barIndex = barIndex;
        // The casts require the pair's axes to be XDataAxisImpl and YDataAxisImpl instances; any
        // other axis type throws ClassCastException here.
        xAxis = (XDataAxisImpl)axisPair.getXAxis();
        yAxis = (YDataAxisImpl)axisPair.getYAxis();
        fractionDigits = 3;
    }
    
    public void setFractionDigits(int digits)
    {
        fractionDigits = digits;
    }
    
    public void incrementValue()
    {
        value++;
    }
    
    public void setRange(double lower, double upper)
    {
        lowerRange = lower;
        upperRange = upper;
    }
    
    public void setValue(int value)
    {
        this.value = value;
    }
    
    public String formatX(int fractionDigits)
    {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(fractionDigits);
        // With two fraction digits, a range of 0.25 to 0.5 gives "0.25 - 0.5"; digit grouping and
        // decimal symbols follow the default locale.
        return new StringBuilder(nf.format(lowerRange)).append(" - ").append(nf.format(upperRange)).toString();
    }

    public String formatX()
    {
        return formatX(fractionDigits);
    }

    public String formatXWithUnits()
    {
        // For units "ms" and a count of 7 this yields "(0.25 - 0.5 ms, 7)".
        return new StringBuilder("(").append(formatX(fractionDigits)).append(" ").append(units).append(", ").append((int)getY()).append(")").toString();
    }

    public String formatY()
    {
        // Formatting of the count is delegated to the y axis, which receives the bar index along
        // with the value.
        return yAxis.format(value, barIndex);
    }

    public String formatYWithUnits()
    {
        return formatY();
    }

    public String getComment()
    {
        return formatXWithUnits();
    }

    public double getX()
    {
        return barIndex;
    }

    public double getY()
    {
        return value;
    }

    public void setComment(String comment)
    {
        // Do nothing - comments are constructed on the fly by getComment()
    }

    public double getRawX()
    {
        return barIndex;
    }

    public double getRawY()
    {
        return value;
    }

    public int getSequenceUID()
    {
        return barIndex;
    }

    /**
     * The x value is the bar index whatever units are requested.
     */
    public double getX(String units)
    {
        return barIndex;
    }

    public XDataAxis getXAxis()
    {
        return xAxis;
    }

    public double getY(String units)
    {
        return yAxis.convert(value, barIndex, units);
    }

    public YDataAxis getYAxis()
    {
        return yAxis;
    }

    public void setRawX(double x)
    {
        // Do nothing.
    }

    public void setRawY(double y)
    {
        // The cast truncates toward zero, so 3.9 stores a count of 3.
        value = (int) y;
    }

    public double getLowerRange()
    {
        return lowerRange;
    }

    public double getUpperRange()
    {
        return upperRange;
    }

    public String getUnits()
    {
        return units;
    }

    public void setUnits(String units)
    {
        this.units = units;
    }

    public int getDataPointSize()
    {
        return 128;
    }
}
