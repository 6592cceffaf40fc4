/*
 * Keeps a Y axis's minimum and maximum bounds in OutputProperties under the axis's identifier name
 * and supplies Y values to the inherited data-axis code. Setting a bound logs at FINE first;
 * clearing writes null for that name.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class YDataAxisImpl extends DataAxisImpl implements YDataAxis {

    private final static Logger TRACE = LogFactory.getTrace(YDataAxisImpl.class);

    public YDataAxisImpl(Axis axis, OutputProperties properties, String baseUnitName) {
        super(axis, properties, baseUnitName);
    }

    @Override
    public DataPoint getMaximumBound() {
        // Requires properties to be non-null.
        return properties.getMaximumY(axis.getAxisIdentifierName());
    }

    @Override
    public DataPoint getMinimumBound() {
        return properties.getMinimumY(axis.getAxisIdentifierName());
    }

    @Override
    public void setMaximumBound(DataPoint value) {
        if (TRACE.isLoggable(Level.FINE)) {
            TRACE.fine(this + " setting maximum to " + value);
        }
        // Passes the axis's identifier name so properties can hold Y bounds per axis.
        properties.setMaximumY(axis.getAxisIdentifierName(), value);
    }

    @Override
    public void setMinimumBound(DataPoint value) {
        if (TRACE.isLoggable(Level.FINE)) {
            TRACE.fine(this + " setting minimum to " + value);
        }
        properties.setMinimumY(axis.getAxisIdentifierName(), value);
    }

    @Override
    protected void registerWithProperties() {
        // Registers this axis with the properties as a Y-axis listener rather than an X one.
        properties.registerYAxisListener(this);
    }

    /**
     * The next three overrides choose the Y side: the tuple's Y maximum and minimum, and each
     * builder's Y value.
     */
    @Override
    protected DataPointBuilder getMaximum(TwoDimensionalData tuple) {
        return tuple.getMaxY();
    }

    @Override
    protected DataPointBuilder getMinimum(TwoDimensionalData tuple) {
        return tuple.getMinY();
    }

    @Override
    protected double getValue(DataPointBuilder dataPointBuilder) {
        return dataPointBuilder.getY();
    }

    /**
     * These clear calls act on this axis's named Y bounds only.
     */
    public void clearMinimumBound() {
        // The null goes to setMinimumY directly, without the FINE trace that setMinimumBound
        // writes.
        properties.setMinimumY(axis.getAxisIdentifierName(), null);
    }

    public void clearMaximumBound() {
        properties.setMaximumY(axis.getAxisIdentifierName(), null);
    }

}
