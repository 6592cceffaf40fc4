package com.ibm.java.diagnostics.healthcenter.api.gc;

import com.ibm.java.diagnostics.healthcenter.api.TimeData;

/**
 * gc time count data
 */
public interface PauseData extends TimeData {

    /**
     * Get the pause time in ms
     * 
     * @return pause time in ms
     */
    public double getPauseTime();

}
