/*
 * Stands in for several tuple data instances at once. It copies the label, display name, category,
 * axis pair and metadata from a base instance, and mergeInData then adds further non-empty
 * instances to its list. Every min and max query, raw or in given units, scans that list and
 * returns the extreme across all instances. Length and emptiness come from the longest instance
 * seen, not from combining the points.
 */
package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.TupleData;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends {@link TupleDataImpl} adding the ability to act as a representative measurement.
 */
public class RepresentativeTupleDataImpl extends TupleDataImpl {
    /**
     * Starts with the base and is never empty after construction, so the min and max loops always
     * see at least one element.
     */
    private List<TupleData> tuples = new ArrayList<TupleData>();
    /**
     * Length of the longest instance held; only mergeInData changes it, and only upward.
     */
    private int length;

    /**
     * Create a {@link RepresentativeTupleDataImpl}, copying most of the data from the given
     * {@link TupleDataImpl}
     * @param baseData The {@link TupleDataImpl} which this representative instance will represent
     */
    public RepresentativeTupleDataImpl(TupleDataImpl baseData) {
        super(baseData.getLabel(), baseData.getDisplayName(), baseData.getCategory(),
                baseData.getAxisPair());
        // The base is kept even when it is empty, unlike instances passed to mergeInData.
        tuples.add(baseData);
        length = baseData.length();
        // Metadata comes only from the base; merged instances leave it unchanged.
        super.setTupleMetaData(baseData.getTupleMetaData());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.java.diagnostics.visualizer.data.TupleData#getRawMinX()
     */
    public double getRawMinX() {
        // Starting at Double.MAX_VALUE lets any real value replace it; for instances with raw
        // minimum X of 5 and 3, the result is min(min(MAX, 5), 3) = 3.
        double val = Double.MAX_VALUE;
        for (TupleData element : tuples) {
            TupleData tuple = element;
            val = Math.min(val, tuple.getRawMinX());
        }
        return val;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.java.diagnostics.visualizer.data.TupleData#getRawMaxX()
     */
    public double getRawMaxX() {
        // The start is -Double.MAX_VALUE rather than Double.MIN_VALUE, because MIN_VALUE is the
        // smallest positive double and would beat any negative maximum.
        double val = -Double.MAX_VALUE;
        for (TupleData element : tuples) {
            TupleData tuple = element;
            val = Math.max(val, tuple.getRawMaxX());
        }
        return val;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.java.diagnostics.visualizer.data.TupleData#getRawMinY()
     */
    public double getRawMinY() {
        double val = Double.MAX_VALUE;
        for (TupleData element : tuples) {
            TupleData tuple = element;
            val = Math.min(val, tuple.getRawMinY());
        }
        return val;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.java.diagnostics.visualizer.data.TupleData#getRawMaxY()
     */
    public double getRawMaxY() {
        double val = -Double.MAX_VALUE;
        for (TupleData element : tuples) {
            TupleData tuple = element;
            val = Math.max(val, tuple.getRawMaxY());
        }
        return val;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.java.diagnostics.visualizer.data.TupleData#getMaxX(java.lang.String)
     */
    public double getMaxX(String x) {
        // The unit string goes to each instance, so each one gives its own maximum in those units
        // before they are compared.
        double val = -Double.MAX_VALUE;
        for (TupleData element : tuples) {
            TupleData tuple = element;
            val = Math.max(val, tuple.getMaxX(x));
        }
        return val;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.java.diagnostics.visualizer.data.TupleData#getMaxY(java.lang.String)
     */
    public double getMaxY(String y) {
        double val = -Double.MAX_VALUE;
        for (TupleData element : tuples) {
            TupleData tuple = element;
            val = Math.max(val, tuple.getMaxY(y));
        }
        return val;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.java.diagnostics.visualizer.data.TupleData#getMinX(java.lang.String)
     */
    public double getMinX(String x) {
        double val = Double.MAX_VALUE;
        for (TupleData element : tuples) {
            TupleData tuple = element;
            val = Math.min(val, tuple.getMinX(x));
        }
        return val;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.java.diagnostics.visualizer.data.TupleData#getMinY(java.lang.String)
     */
    public double getMinY(String y) {
        double val = Double.MAX_VALUE;
        for (TupleData element : tuples) {
            TupleData tuple = element;
            val = Math.min(val, tuple.getMinY(y));
        }
        return val;
   }

    /**
     * Empty instances are dropped entirely and affect neither bounds nor length. For example,
     * starting at length 10, merging lengths 0, 7 and 12 adds two instances and leaves length 12.
     */
    public final void mergeInData(TupleDataImpl data) {
        if (data.isEmpty()) {
            // Ignore any empty body instances
            return;
        }
        tuples.add(data);
        if (data.length() > this.length()) {
            length = data.length();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.TupleData#length()
     */
    public int length() {
        return length;
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.TupleData#isEmpty()
     */
    public boolean isEmpty() {
        // True only if the base had length 0 and no non-empty instance was merged since.
        if (length == 0) {
            return true;
        } else {
            return false;
        }
    }
}
