/*
 * Declares the client-side view of one monitored JVM: time thresholds, one accessor per data area
 * (classes, CPU, GC, I/O, locking, method trace, native memory, environment, threads, profiling,
 * VM control) plus preferences, and calls to save, reset or end monitoring and to read connection
 * and timing state.
 */
package com.ibm.java.diagnostics.healthcenter.api;

import com.ibm.java.diagnostics.healthcenter.api.classes.ClassesData;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuData;
import com.ibm.java.diagnostics.healthcenter.api.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCData;
import com.ibm.java.diagnostics.healthcenter.api.io.IOData;
import com.ibm.java.diagnostics.healthcenter.api.locking.LockingData;
import com.ibm.java.diagnostics.healthcenter.api.methodtrace.MethodTraceData;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData;
import com.ibm.java.diagnostics.healthcenter.api.profiling.ProfilingData;
import com.ibm.java.diagnostics.healthcenter.api.threads.ThreadsData;
import com.ibm.java.diagnostics.healthcenter.api.vmcontrol.VMControl;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public interface HealthCenter {
    
    /**
     * This setter takes one overall limit, while the next two take the GC time limit and the GC
     * pause limit separately; clearTimeThresholds takes no arguments.
     */
    void setTimeThreshold(int limit);
    void setTimeThresholds(int gcTimeLimit, int gcPauseLimit);
    void setFineGrainTimeThresholds(int gcTimeLimit, int gcPauseLimit);
    void clearTimeThresholds();
    
    IOData getIOData();
    ClassesData getClassesData();
    CpuData getCpuData();
    GCData getGCData();
    MethodTraceData getMethodTraceData();
    NativeMemoryData getNativeMemoryData();
    EnvironmentData getEnvironmentData();
    ThreadsData getThreadsData();
    VMControl getVMControl();
    ProfilingData getProfilingData();
    LockingData getLockingData();
    HealthCenterPreferences getPreferences();
    
    /**
     * Only saveData declares a checked exception, an IOException for the given file; the rest
     * report or change state without arguments.
     */
    void saveData(File file) throws IOException;
    void resetData();
    long getAmountOfDataReceived();
    boolean isConnectionAlive();
    Date getLastUpdated();
    Date getEarliestMonitoredDataTime();
    Date getLatestMonitoredDataTime();
    void endMonitoring();
    

	public void setEventOnlyMode(boolean value);
}
