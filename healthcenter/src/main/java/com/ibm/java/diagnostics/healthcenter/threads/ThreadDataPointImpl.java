/*
 * Holds one sampled thread as a data point at position x: its state, the count of monitors it
 * holds, its monitor data, the monitor it waits on and that monitor's owner, plus optional stack,
 * monitor and lock arrays. The constructors chain from the basic form to the fullest one. Each
 * chained form takes an array only when it is non-null and non-empty. So the array getters give an
 * empty array rather than null when nothing was supplied.
 */
package com.ibm.java.diagnostics.healthcenter.threads;

import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;

import java.lang.management.LockInfo;
import java.lang.management.MonitorInfo;

/**
 * This class may be instantiated or extended by subclasses
 */
public class ThreadDataPointImpl extends FullEventDataPoint {

    private String state = null;
    private int numMonitorsOwned;
    private TwoDimensionalDataBuilder monitors;
    private String contendedMonitor;
    private String contendedMonitorOwner;
    /**
     * Starts as an empty array so getStackElements never returns null; a constructor replaces it
     * only with a non-empty array.
     */
    private StackTraceElement[] stackLines = new StackTraceElement[0];
    private MonitorInfo[] monitorInfos = new MonitorInfo[0];
    private LockInfo[] lockInfos = new LockInfo[0];

    /**
     * A null contendedMonitor is stored as "" through setContendedMonitor. The owner always starts
     * as "" and can be changed later through setContendedMonitorOwner.
     */
    public ThreadDataPointImpl(int sequenceUID, double x, String comment, String state, int numMonitorsOwned, TwoDimensionalDataBuilder monitorData, String contendedMonitor, AxisPair axisPair) {
        super(sequenceUID, x, comment, axisPair);
        setState(state);
        setNumMonitorsOwned(numMonitorsOwned);
        setContendedMonitor(contendedMonitor);
        setMonitors(monitorData);
        setContendedMonitorOwner(""); //$NON-NLS-1$
    }

    /**
     * A null or zero-length stacks argument leaves the default empty array in place.
     */
    public ThreadDataPointImpl(int sequenceUID, double x, String comment, String state, int numMonitorsOwned, TwoDimensionalDataBuilder monitorData,
            String contendedMonitor, AxisPair axisPair, StackTraceElement[] stacks) {
        this(sequenceUID, x, comment, state, numMonitorsOwned, monitorData, contendedMonitor, axisPair);
        if (stacks != null && stacks.length > 0) {
            this.stackLines = stacks;
        }
    }

    /**
     * Runs the stack constructor first, then applies the same non-empty rule to the monitor and
     * lock arrays separately, so one can be kept while the other stays empty.
     */
    public ThreadDataPointImpl(int sequenceUID, double x, String comment, String state, int numMonitorsOwned, TwoDimensionalDataBuilder monitorData,
            String contendedMonitor, AxisPair axisPair, StackTraceElement[] stacks, MonitorInfo[] monitorInfos, LockInfo[] lockInfos) {
        this(sequenceUID, x, comment, state, numMonitorsOwned, monitorData, contendedMonitor, axisPair, stacks);
        if (monitorInfos != null && monitorInfos.length > 0) {
            this.monitorInfos = monitorInfos;
        }
        if (lockInfos != null && lockInfos.length > 0) {
            this.lockInfos = lockInfos;
        }
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that changes its elements also
     * changes this point's stack.
     */
    public StackTraceElement[] getStackElements() {
        return stackLines;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setNumMonitorsOwned(int number) {
        this.numMonitorsOwned = number;
    }

    public int getNumMonitorsOwned() {
        return this.numMonitorsOwned;
    }

    public TwoDimensionalDataBuilder getMonitors() {
        return monitors;
    }

    public void setMonitors(TwoDimensionalDataBuilder monitorData) {
        this.monitors = monitorData;
    }

    /**
     * Null maps to "" so getContendedMonitor never returns null. setContendedMonitorOwner, by
     * contrast, stores a null owner unchanged.
     */
    public void setContendedMonitor(String name) {
        if (name == null) {
            this.contendedMonitor = ""; //$NON-NLS-1$
        } else {
            this.contendedMonitor = name;
        }
    }

    public String getContendedMonitor() {
        return this.contendedMonitor;
    }

    public void setContendedMonitorOwner(String owner) {
        this.contendedMonitorOwner = owner;
    }

    public String getContendedMonitorOwner() {
        return this.contendedMonitorOwner;
    }

    public MonitorInfo[] getMonitorInfo() {
    	return monitorInfos;
    }

    public LockInfo[] getLockInfo() {
    	return lockInfos;
    }
}
