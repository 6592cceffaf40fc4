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

/**
 * 
 * Represents a Y axis in charts.
 * 
 */
public class YDataAxisImpl extends DataAxisImpl implements YDataAxis {
	
	private static final Logger TRACE = LogFactory.getTrace(YDataAxisImpl.class);

	/**
	 * Bounds are stored in the shared OutputProperties under the axis identifier name, so Y axes
	 * with the same name share bounds.
	 */
	public YDataAxisImpl(Axis axis, OutputProperties properties, String baseUnitName) {
		
		super(axis, properties, baseUnitName);
	}
	
	/**
	 * Get the maximum bound of this data axis
	 * 
	 * @return The maximum bound of this data axis
	 */
    @Override
    public DataPoint getMaximumBound() {
        // Unlike the X axis, there is no null check on properties, so a null properties object
        // fails here and in every other bound method.
        return properties.getMaximumY(axis.getAxisIdentifierName());
    }

	/**
	 * Get the minimum bound of this data axis.
	 * 
	 * @return The minimum bound of this data axix
	 */
    @Override
    public DataPoint getMinimumBound() {
        return properties.getMinimumY(axis.getAxisIdentifierName());
    }

	/**
	 * Set the maximum bound of this data axis
	 * 
	 * @param value
	 *            The maximum bound of this data axis
	 */
    @Override
    public void setMaximumBound(DataPoint value) {
        if (TRACE.isLoggable(Level.FINE)) {
            TRACE.fine(this + " setting maximum to " + value);
        }
        // Bounds are keyed by axis name; the clear methods below clear only this name's bound.
        properties.setMaximumY(axis.getAxisIdentifierName(), value);
    }

	/**
	 * Set the minimum bound of this data axis
	 * 
	 * @param value
	 *            The minimum bound of this data axis
	 */
    @Override
    public void setMinimumBound(DataPoint value) {
        if (TRACE.isLoggable(Level.FINE)) {
            TRACE.fine(this + " setting minimum to " + value);
        }
        properties.setMinimumY(axis.getAxisIdentifierName(), value);
    }

    @Override
    protected void registerWithProperties() {
        // Registers as a Y listener so the properties notify this axis of Y bound changes.
        properties.registerYAxisListener(this);
    }

    /**
     * getMaximum, getMinimum and getValue supply the Y component of each tuple or point to the
     * shared logic in DataAxisImpl.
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

    @Override
    public void clearMinimumBound() {
        properties.setMinimumY(axis.getAxisIdentifierName(), null);
    }

    @Override
    public void clearMaximumBound() {
        properties.setMaximumY(axis.getAxisIdentifierName(), null);
    }

}
