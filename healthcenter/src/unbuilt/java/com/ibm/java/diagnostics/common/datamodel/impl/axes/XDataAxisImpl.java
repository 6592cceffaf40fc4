/*
 * Keeps an X axis's bounds in OutputProperties under the axis's identifier name, plus a small
 * stack of current X values and a sequence counter. Callers go deeper with rollXBackwards, store
 * and read the value at the current depth with setX and getX, and come back with rollXForward;
 * resetNesting returns to depth 0. Each setX raises the sequence number, and a high-water mark
 * lets resetNesting restore the latest number reached.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.util.logging.Level;
import java.util.logging.Logger;

public class XDataAxisImpl extends DataAxisImpl implements XDataAxis {
    private final static Logger TRACE = LogFactory.getTrace(XDataAxisImpl.class);
    /**
     * Holds one X value per nesting depth; unset entries are -1.
     */
    private final double[] xValues = new double[8]; // support up to eight level nesting.
    private int sequenceUID;
    /**
     * Largest sequence number reached; never lowered after construction.
     */
    private int sequenceHighWaterMark;
    /**
     * Out-of-range depths are tolerated here and clamped to 0..7 by checkNestDepth on the next
     * setX or getX.
     */
    private int nestDepth = 0; // support eight level nesting
    private static final int UNSET = -1;

    private long seed = UNSET;

    public XDataAxisImpl(Axis axis, Source source, OutputProperties properties, String baseUnitName) {
        super(axis, properties, baseUnitName);
        // clear runs after resetNesting and sets sequence and mark to -1, so a new axis starts at
        // depth 0 with sequence -1 and the first setX gives 0.
        resetNesting();
        clear();
        rawOffset = properties.getRawXOffset();
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public void setSeed(long seedValue) {
        seed = seedValue;
    }

    @Override
    public DataPoint getMaximumBound() {
        // Returns null when no properties are attached.
        if (properties != null) {
            return properties.getMaximumX(axis.getAxisIdentifierName());
        }
        return null;
    }

    @Override
    public DataPoint getMinimumBound() {
        if (properties != null) {
            return properties.getMinimumX(axis.getAxisIdentifierName());
        }
        return null;
    }


    @Override
    public void setMaximumBound(DataPoint value) {
        if (TRACE.isLoggable(Level.FINE)) {
            TRACE.fine(this + " setting maximum to " + value);
        }
        properties.setMaximumX(axis.getAxisIdentifierName(), value);
    }


    @Override
    public void setMinimumBound(DataPoint value) {
        if (TRACE.isLoggable(Level.FINE)) {
            TRACE.fine(this + " setting minimum to " + value);
        }
        properties.setMinimumX(axis.getAxisIdentifierName(), value);
    }

    /**
     * Clears through properties without passing this axis's name, unlike the setters.
     */
    public void clearMinimumBound() {
        properties.clearMinimumX();
    }

    public void clearMaximumBound() {
        properties.clearMaximumX();
    }

    /**
     * E.g. with sequence 4 and mark 4, setX raises both to 5 before storing x at the current
     * depth.
     */
    public void setX(double x) {
        sequenceUID++;
        if (sequenceUID > sequenceHighWaterMark) {
            sequenceHighWaterMark = sequenceUID; // preserve seniority
        }
        checkNestDepth();
        xValues[nestDepth] = x;
    }

    public double getX() {
        checkNestDepth();
        return xValues[nestDepth];
    }

    /**
     * Clamps depth into 0..7, so a depth of -1 left by rollXForward uses slot 0 and a depth of 8
     * uses slot 7.
     */
    private void checkNestDepth() {
        if (nestDepth < 0) {
            nestDepth = 0;
        }
        if (nestDepth >= xValues.length) {
            nestDepth = xValues.length - 1;
        }
    }

    public int getSequenceUID() {
        return sequenceUID;
    }


    /**
     * If another party's sequence is at least ours we move just past it: ours 3 and previous 5
     * give 6, and the mark rises to at least 6. Returns the possibly adjusted number.
     */
    public int checkSequenceUID(int previousSequence) {
        if (sequenceUID <= previousSequence) {
            // Something else has arbitrated seniority against us
            // They're senior, they win.
            // And we register this sequence UID as seen.
            sequenceUID = previousSequence + 1;
            sequenceHighWaterMark = Math.max(sequenceHighWaterMark, sequenceUID); // preserve seniority
        }
        return sequenceUID;
    }

    /**
     * Goes one level deeper, up to depth 8, which checkNestDepth treats as 7.
     */
    public void rollXBackwards() {
        if (nestDepth < xValues.length) {
            nestDepth++;
        }
    }

    /**
     * Comes back one level, down to -1; if still nested after the step it also moves the sequence
     * number back by one.
     */
    public void rollXForward() {
        if (nestDepth >= 0) {
            nestDepth--;
        }
        if (nestDepth > 0) {
            sequenceUID--;
        }
    }

    public boolean isNested() {
        if (nestDepth > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns to depth 0 and restores the sequence number to the high-water mark, undoing the
     * decrements made by rollXForward.
     */
    public void resetNesting() {
        nestDepth = 0;
        sequenceUID = sequenceHighWaterMark;
    }

    private void clear() {
        for (int i = 0; i < xValues.length; i++) {
            xValues[i] = UNSET;
        }
        seed = UNSET;
        sequenceUID = UNSET;
        sequenceHighWaterMark = sequenceUID;
        resetNesting();
    }

    @Override
    protected void registerWithProperties() {
        properties.registerXAxisListener(this);
    }

    @Override
    protected DataPointBuilder getMaximum(TwoDimensionalData tuple) {
        return tuple.getMaxX();
    }

    @Override
    protected DataPointBuilder getMinimum(TwoDimensionalData tuple) {
        return tuple.getMinX();
    }

    @Override
    protected double getValue(DataPointBuilder dataPointBuilder) {
        return dataPointBuilder.getX();
    }

}
