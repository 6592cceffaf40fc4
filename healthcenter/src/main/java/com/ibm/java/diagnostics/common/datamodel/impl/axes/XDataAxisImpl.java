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

/**
 * 
 * Represents an X axis in charts.
 * 
 */
public class XDataAxisImpl extends DataAxisImpl implements XDataAxis {
	private static final Logger TRACE = LogFactory.getTrace(XDataAxisImpl.class);
	/**
	 * One slot per nesting level, so at most eight rolled-back x values are kept; deeper nesting
	 * reuses the last slot.
	 */
	private final double[] xValues = new double[8];
	private int sequenceUID;
	private int sequenceHighWaterMark;
	private int nestDepth = 0;
	/**
	 * Value used when no sequence ID is set
	 */
	private static final int UNSET = -1;
	/**
	 * Seed of this axis, -1 when not set
	 */
	private long seed = -1;

	/**
	 * The source argument is not stored or used. clear() runs after resetNesting() and resets it
	 * again, leaving depth 0, sequenceUID -1 and all x slots -1.
	 */
	public XDataAxisImpl(Axis axis, Source source, OutputProperties properties, String baseUnitName) {
		super(axis, properties, baseUnitName);
		resetNesting();
		clear();
		// rawOffset is read from the properties once here, so later changes to the raw x offset
		// are not picked up by this axis.
		this.rawOffset = properties.getRawXOffset();

	}

	/**
	 * @return the seed used by this axis
	 */
	@Override
	public long getSeed() {
		return seed;
	}

	/**
	 * @param axisSeed the seed of this axis
	 */
	@Override
	public void setSeed(long axisSeed) {
		seed = axisSeed;
	}

	/**
	 * Get the maximum bound of this data axis
	 * 
	 * @return The maximum bound of this data axis
	 */
    @Override
    public DataPoint getMaximumBound() {
        // getMaximumBound and getMinimumBound return null without properties, but the setters and
        // clear methods below have no such check.
        if (properties != null) {
            return properties.getMaximumX(axis.getAxisIdentifierName());
        }
        return null;
    }

	/**
	 * Get the minimum bound of this data axis.
	 * 
	 * @return The minimum bound of this data axix
	 */
    @Override
    public DataPoint getMinimumBound() {
        if (properties != null) {
            return properties.getMinimumX(axis.getAxisIdentifierName());
        }
        return null;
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
        properties.setMaximumX(axis.getAxisIdentifierName(), value);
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
        properties.setMinimumX(axis.getAxisIdentifierName(), value);
    }

    @Override
    public void clearMinimumBound() {
        properties.clearMinimumX();
    }

    @Override
    public void clearMaximumBound() {
        properties.clearMaximumX();
    }

    /**
     * Set the x value
     * 
     * @param x
     *            The x value
     */
    @Override
    public void setX(double x) {
        // this needs to happen for both isNested true and isNested false
        sequenceUID++;
        // The high-water mark remembers the largest UID reached, so resetNesting() can return to
        // it after rollXForward() has decremented sequenceUID.
        if (sequenceUID > sequenceHighWaterMark) {
            sequenceHighWaterMark = sequenceUID;
        }

        // Clamps depth into 0..7 before indexing, because rollXBackwards() can push nestDepth to 8
        // and rollXForward() can take it to -1.
        checkNestDepth();

        xValues[nestDepth] = x;
    }

    /**
     * Get the x value
     * 
     * @return The x value
     */
    @Override
    public double getX() {
        checkNestDepth();

        return xValues[nestDepth];
    }

    /**
     * Keeps nestDepth a valid index into xValues; e.g. depth 8 becomes 7 and depth -1 becomes 0.
     */
    private void checkNestDepth() {
        if (nestDepth < 0) {
            nestDepth = 0;
        }

        if (nestDepth >= xValues.length) {
            nestDepth = xValues.length - 1;
        }
    }

    /**
     * Get the sequence UID of this data axis.
     * 
     * @return The sequence UID of this data axis
     */
    @Override
    public int getSequenceUID() {
        return sequenceUID;
    }

    /**
     * Checks the sequence UID can support the supplied previousSequence value,
     * if not then the sequence will be bumped up. Used for sources where the
     * axes are not copied together, and so thus their UIDs need to be
     * re-aligned.
     * 
     * @param previousSequence
     * @return the supplied sequenceUID or bumped up value
     */
    public int checkSequenceUID(int previousSequence) {
        // Raises the UID only when it is not already past previousSequence; e.g. UID 3 with
        // previous 5 becomes 6, and the high-water mark is raised to match only if it was lower.
        if (sequenceUID <= previousSequence) {
            sequenceUID = previousSequence + 1;
            sequenceHighWaterMark = Math.max(sequenceHighWaterMark, sequenceUID);
        }
        return sequenceUID;
    }

    /**
     * Roll the x value backwards if available
     */
    @Override
    public void rollXBackwards() {
        // Can leave nestDepth equal to xValues.length (8); checkNestDepth() clamps it on the next
        // get or set.
        if (nestDepth < xValues.length) {
            ++nestDepth;
        }
    }

    /**
     * Roll the x value forward if available
     */
    @Override
    public void rollXForward() {
        // Can take nestDepth to -1; the UID is decremented only while depth stays above 0, so it
        // never winds back past depth 1.
        if (nestDepth >= 0) {
            --nestDepth;
        }
        // Only wind backwards to 1, further has no impact, so we don't do it.
        if (nestDepth > 0) {
            sequenceUID--;
        }
    }

    /**
     * @return True if the x value can be rolled forward, false if the x value
     *         can be rolled backwards
     */
    @Override
    public boolean isNested() {
        boolean canRoll = false;
        // True only while rolled back by at least one level.
        if (nestDepth > 0) {
            canRoll = true;
        } else {
            canRoll = false;
        }

        return canRoll;
    }

    /**
     * Reset the position of the rolled X value
     */
    @Override
    public void resetNesting() {
        nestDepth = 0;
        // Restores the UID to the largest value setX() or checkSequenceUID() has reached.
        sequenceUID = sequenceHighWaterMark;
    }

    /**
     * Clear any X data held
     */
    private void clear() {
        for (int i = 0; i < xValues.length; i++) {
            xValues[i] = -1;
        }
        seed = -1;
        // sequenceUID starts at -1, so the first setX() yields UID 0.
        sequenceUID = UNSET;
        sequenceHighWaterMark = sequenceUID;
        resetNesting();
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.DataAxisImpl#registerWithProperties()
     */
    @Override
    protected void registerWithProperties() {
        properties.registerXAxisListener(this);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.DataAxisImpl#getMaximum(com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData)
     */
    @Override
    protected DataPointBuilder getMaximum(TwoDimensionalData tuple) {
        return tuple.getMaxX();
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.DataAxisImpl#getMinimum(com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData)
     */
    @Override
    protected DataPointBuilder getMinimum(TwoDimensionalData tuple) {
        return tuple.getMinX();
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.DataAxisImpl#getValue(com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder)
     */
    @Override
    protected double getValue(DataPointBuilder dataPointBuilder) {
        return dataPointBuilder.getX();
    }
}
