/*
 * Pairs a two-dimensional data series with one extra scalar factor: a secondary label, units and
 * value fixed at construction. Every axis, point, extreme, mean and total query is answered by
 * forwarding to the wrapped builder. This object therefore holds no points of its own and reflects
 * whatever that builder contains at the moment of each call.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoFactorTwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;

public class TwoFactorTwoDimensionalDataImpl extends DataImpl implements TwoDimensionalData, TwoFactorTwoDimensionalData {

    /**
     * Shared, not copied: points added to this builder elsewhere later appear through this
     * object's queries.
     */
    private final TwoDimensionalDataBuilder primaryTwoDimensionalData;
    private final String secondaryLabel;
    private final String secondaryUnits;
    private final double secondaryValue;

    /**
     * primaryData must be non-null, since no argument is checked here and each delegating query
     * dereferences it.
     */
    public TwoFactorTwoDimensionalDataImpl(String label, TwoDimensionalDataBuilder primaryData, String secondaryLabel, String secondaryUnits, double secondaryValue) {
        super(label);
        primaryTwoDimensionalData = primaryData;
        this.secondaryLabel = secondaryLabel;
        this.secondaryUnits = secondaryUnits;
        this.secondaryValue = secondaryValue;
    }
    
    /**
     * Returns the live builder itself, so callers can add points that then show up in this
     * object's statistics.
     */
    public TwoDimensionalDataBuilder getPrimaryTwoDimensionalData() {
        return primaryTwoDimensionalData;
    }
    
    public String getSecondaryLabel() {
        return secondaryLabel;
    }
    
    public String getSecondaryUnits() {
        return secondaryUnits;
    }
    
    public double getSecondaryValue() {
        return secondaryValue;
    }

    /**
     * Emptiness follows only the primary series; the secondary value does not count as content.
     */
    public boolean isEmpty() {
        return primaryTwoDimensionalData.isEmpty();
    }

    public AxisPair getAxisPair() {
        return primaryTwoDimensionalData.getAxisPair();
    }

    /**
     * sequenceUID is passed straight through, so lookup rules and the result for an unknown id are
     * those of the wrapped builder.
     */
    public DataPointBuilder getDataPoint(int sequenceUID) {
        return primaryTwoDimensionalData.getDataPoint(sequenceUID);
    }

    public DataPointBuilder[] getDataPoints() {
        return primaryTwoDimensionalData.getDataPoints();
    }

    public DataPointBuilder getLastDataPoint() {
        return primaryTwoDimensionalData.getLastDataPoint();
    }

    public DataPointBuilder getMaxX() {
        return primaryTwoDimensionalData.getMaxX();
    }

    public DataPointBuilder getMaxY() {
        return primaryTwoDimensionalData.getMaxY();
    }

    public double getMeanX() {
        return primaryTwoDimensionalData.getMeanX();
    }

    public double getMeanY() {
        return primaryTwoDimensionalData.getMeanY();
    }

    public DataPointBuilder getMinX() {
        return primaryTwoDimensionalData.getMinX();
    }

    public DataPointBuilder getMinY() {
        return primaryTwoDimensionalData.getMinY();
    }

    /**
     * Raw and non-raw variants are both forwarded unchanged; any difference between them is
     * decided by the wrapped builder.
     */
    public double getRawMeanX() {
        return primaryTwoDimensionalData.getRawMeanX();
    }

    public double getRawMeanY() {
        return primaryTwoDimensionalData.getRawMeanY();
    }

    public double getRawTotalX() {
        return primaryTwoDimensionalData.getRawTotalX();
    }

    public double getRawTotalY() {
        return primaryTwoDimensionalData.getRawTotalY();
    }

    public double getTotalX() {
        return primaryTwoDimensionalData.getTotalX();
    }

    public double getTotalY() {
        return primaryTwoDimensionalData.getTotalY();
    }

    public XDataAxis getXAxis() {
        return primaryTwoDimensionalData.getXAxis();
    }

    public YDataAxis getYAxis() {
        return primaryTwoDimensionalData.getYAxis();
    }

    public void deleteOldData(double numberOfMinutesToKeep) {
    }

}
