package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

import com.ibm.java.diagnostics.healthcenter.api.gc.PauseData;
import com.ibm.java.diagnostics.healthcenter.api.impl.CountDataImpl;

/**
 * Implementation of {@link PauseData}
 */
public class PauseDataImpl extends CountDataImpl implements PauseData {

    /**
     * Construct a populated {@link PauseData}
     * 
     * @param time the time of the data point
     * @param value the pause time
     */
    public PauseDataImpl(long time, long value) {
        // The pause time is stored as the count, and getPauseTime reads it back unchanged.
        super(time, value);
    }

    @Override
    public long getPauseTime() {
        return getCount();
    }

}
