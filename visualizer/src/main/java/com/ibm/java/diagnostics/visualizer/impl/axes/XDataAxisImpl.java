package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.axes.Axis;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.impl.sources.SourceImpl;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

public class XDataAxisImpl
       extends DataAxisImpl
       implements XDataAxis {

    // XDataAxis maintains a stack of Xs as the x value may be overwritten by
    // embedded tuple data
    private final double[] xValues = new double[4];
    private int sequenceUID;

    // This records the highest value for sequenceUID that we have seen, so we
    // can reset after nested tuples etc. work has finished.
    private int sequenceHighWaterMark;

    /**
     * Indexes xValues and is kept within 0 to 3 whenever it is used as an index.
     */
    private int nestDepth = 0; //0 is no nesting

    private static final int UNSET = -1;

    /*
     * The Source instance that owns the data on this axis, if any. It is told about
     * each change to the sequence UID.
     */
    private SourceImpl source;

    /*
     * @param axis The axis this data axis belongs to
     * @param source The Source that owns the data on this axis, may be null
     * @param outProps The output properties
     */
    public XDataAxisImpl(Axis axis, Source source, OutputProperties outProps) {
        this(axis, source, true, outProps);
    }

    public XDataAxisImpl(Axis axis, Source source, boolean supportsNormalisation, OutputProperties outProps) {
        super(axis, supportsNormalisation, outProps);
        // clear() sets the UIDs to UNSET, so the first setX() gives a sequence UID of 0.
        resetNesting();
        clear();
        this.source = (SourceImpl) source;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis#setX(double)
     */
    public void setX(double x) {
        // Each x value gets a new sequence UID, which keeps points in order even when x values
        // repeat.
        sequenceUID++;

        if (source != null) {
            source.newSequenceUID(sequenceUID); // tell the source about this change to the sequence UID
        }

        if (sequenceUID > sequenceHighWaterMark) {
            sequenceHighWaterMark = sequenceUID;
        }

        // rollXBackwards can push the depth to 4, so it is clamped before indexing.
        checkNestDepth();
        xValues[nestDepth] = x;
    }

    public double getX() {
        checkNestDepth();
        return xValues[nestDepth];
    }


    private void checkNestDepth() {
        if (nestDepth < 0) {
            nestDepth = 0;
        }
        if (nestDepth >= xValues.length) {
            nestDepth = xValues.length - 1;
        }
    }

    /*
    * (non-Javadoc)
    * @see com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis#getSequenceUID()
    */
    public int getSequenceUID() {
        return sequenceUID;
    }

    /*
     * (non-Javadoc)
     * This is used over a discontinuous axis to ensure that points added later also have an order,
     * even if they all have the same x value
     */
    public int checkSequenceUID(int previousSequence) {
        // Moves this axis past the given UID so that later points sort after it; the high water
        // mark follows only upwards.
        if (sequenceUID <= previousSequence) {
            sequenceUID = previousSequence + 1;

            if (source != null) {
                source.newSequenceUID(sequenceUID); // tell the source about this change to the sequence UID
            }
            sequenceHighWaterMark = Math.max(sequenceHighWaterMark, sequenceUID);
        }
        return sequenceUID;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis#rollXBackwards()
     */
    public void rollXBackwards() {
        // Deeper levels beyond the array share the last slot, because of the clamp in
        // checkNestDepth.
        if (nestDepth < xValues.length) {
            nestDepth++;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis#rollXForward()
     */
    public void rollXForward() {
        if (nestDepth >= 0) {
            nestDepth--;
        }
        // Leaving a nested level gives back a UID, but not when returning to the top level.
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

    /*
     * (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis#resetNesting()
     */
    public void resetNesting() {
        nestDepth = 0;
        // After nested work the UID resumes from the highest one handed out, so no UID is reused.
        sequenceUID = sequenceHighWaterMark;
    }

    /*
     * Marks all stored x values and the sequence UIDs as unset.
     */
    private void clear() {
        for (int i = 0; i < xValues.length; i++) {
            xValues[i] = UNSET;
        }
        sequenceUID = UNSET;
        sequenceHighWaterMark = sequenceUID;
        resetNesting();
    }

    /*
     * @see DataAxisImpl#getRawValue(DataPoint)
     */
    protected double getRawValue(DataPoint dataPoint) {
      // X data axes read the X coordinate; Y data axes read Y.
      return dataPoint.getRawX();
    }
}
