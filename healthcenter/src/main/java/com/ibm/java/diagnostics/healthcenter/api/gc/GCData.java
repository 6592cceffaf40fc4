package com.ibm.java.diagnostics.healthcenter.api.gc;

import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

/**
 * This interface defines a class that represents the garbage collection data
 */
public interface GCData extends HealthCenterData {
    /**
     * Get all the current heap data information collected on the heap size
     * 
     * @return the data points
     */
    public HeapData[] getHeapSizeData();

    /**
     * Get all the current heap data information collected on the used heap size
     * 
     * @return the data points
     */
    public HeapData[] getUsedHeapData();

    /**
     * Get all the current heap data information collected on the GC pause times
     * 
     * @return the data points
     */
    public PauseData[] getGCPauseTimeData();

    /**
     * Get the number of concurrent collections that occurred during the run
     * 
     * @return the number of the concurrent collections that occurred
     */
    public int getConcurrentCollectionCount();

    /**
     * Get the enum value representing the GC mode
     * 
     * @return the mode
     */
    public Enum<GCmodes> getGCMode();

    /**
     * Get the average pause time in ms for the non-nursery GCs
     * 
     * @return average pause time in ms
     */
    public double getGlobalAverageGCPauseTime();

    /**
     * Get the average pause time in ms
     * 
     * @return average the pause time in ms
     */
    public double getAverageGCPauseTime();

    /**
     * Get the average time between non-nursery collections in milliseconds
     * 
     * @return average time between non-nursery collections in milliseconds
     */
    public double getGlobalAverageCollectionInterval();

    /**
     * Get the average time between collections in milliseconds
     * 
     * @return average time between collections in milliseconds
     */
    public double getAverageCollectionInterval();

    /**
     * Get the number of non-nursery collections
     * 
     * @return number of non-nursery collections
     */
    public int getGlobalGCCount();

    /**
     * Get the number of collections
     * 
     * @return number of collections
     */
    public int getGCCount();

    /**
     * Get the size of the biggest allocation that caused a GC in bytes
     * 
     * @return size in bytes of the biggest allocation that caused a GC
     */
    public long getLargestMemoryRequest();

    /**
     * Get the average nursery collection pause time in ms
     * 
     * @return average nursery collection pause time in ms
     */
    public double getNurseryAverageGCPauseTime();

    /**
     * Get the average time between nursery collections in milliseconds
     * 
     * @return average time between the collections in milliseconds
     */
    public double getNurseryAverageCollectionInterval();

    /**
     * Get the number of nursery collections
     * 
     * @return number of nursery collections
     */
    public int getNurseryGCCount();

    /**
     * The total amount flipped between nursery collections
     * 
     * @return total amount flipped between nursery collections
     */
    public long getNurseryTotalAmountFlipped();

    /**
     * Get the number of GMP cycles (Metronome only)
     * 
     * @return number of GMP cycles
     */
    public int getGMPCycleCount();

    /**
     * Get the Average GMP collections (Metronome only)
     * 
     * @return average GMP collections
     */
    public int getAverageGMPCollections();

    /**
     * Get the Quantum collection count (Metronome only)
     * 
     * @return Quantum collection count
     */
    public int getQuantumCollectionCount();

    /**
     * Get the Synchronous GC count (Metronome only)
     * 
     * @return Synchronous GC count
     */
    public int getSynchGCCount();

    /**
     * Get the Number of allocation failures
     * 
     * @return Number of allocation failures
     */
    public int getNumberOfAllocationFailures();

    /**
     * Get the proportion of time spent in GC pause
     * 
     * @return Proportion of time spent in GC pause
     */
    public double getProportionTimeSpentInGCPause();

    /**
     * Get the Proportion of time spent unpaused
     * 
     * @return Proportion of time spent unpaused
     */
    public double getProportionTimeSpentUnpaused();

    /**
     * Get the Rate of garbage collection in bytes/second
     * 
     * @return Rate of garbage collection in bytes/second
     */
    public double getRateOfGarbageCollection();

    /**
     * Get the Number of System.gc() calls
     * 
     * @return Number of System.gc() calls
     */
    public int getNumberSystemGC();

    /**
     * Returns the GC preferences
     * 
     * @return preferences
     */
    public GCPreferences getPreferences();

    /**
     * Returns details of object allocation
     * 
     * @return Object allocation events
     */
    public ObjectAllocationEvent[] getObjectAllocationEvents();

    /**
     * Returns details of out of line object allocation
     * 
     * @return Out of line object allocation events
     */
    public OutOfLineAllocationEvent[] getOutOfLineAllocationEvents();

    /**
     * Returns the minimum heap size
     * 
     * @return The min heap size
     */
    public long getMinHeapSize();

    /**
     * Returns the maximum heap size
     * 
     * @return The max heap size
     */
    public long getMaxHeapSize();

    /**
     * Returns the average heap size
     * 
     * @return The average heap size
     */
    public double getMeanHeapSize();

    /**
     * Returns the minimum used heap
     * 
     * @return The min used heap
     */
    public long getMinUsedHeap();

    /**
     * Returns the max used heap
     * 
     * @return The max used heap
     */
    public long getMaxUsedHeap();

    /**
     * Returns the average used heap
     * 
     * @return The average used heap
     */
    public double getMeanUsedHeap();

    /**
     * Returns the minimum pause time
     * 
     * @return The min pause time
     */
    public long getMinPauseTime();

    /**
     * Returns the max pause time
     * 
     * @return The max pause time
     */
    public long getMaxPauseTime();

    /**
     * Returns the average pause time
     * 
     * @return The average pause time
     */
    public double getMeanPauseTime();

    /**
     * The order here is not the order of checks in getGCMode, which tests the summary text for
     * "gencon" first and "metronome" last, so a mode string containing several of these words maps
     * to the earliest one tested. UNKNOWN is returned when the summary is absent or matches none
     * of them.
     */
    public enum GCmodes {
        GENCON, OPTAVGPAUSE, OPTTHRUPUT, BALANCED, METRONOME, UNKNOWN
    }

    /**
     * These three strings are set as the user data of the notifications sent while notifying, one
     * per data series, so a listener can tell which series changed. Changing a value changes what
     * listeners must compare against.
     */
    public static final String HEAPSIZEDATA = "com.ibm.java.diagnostics.healthcenter.api.gc.HeapSizeData";
    /**
     * User data for notifications about the used heap series, which is read from the live heap
     * after GC.
     */
    public static final String USEDHEAPDATA = "com.ibm.java.diagnostics.healthcenter.api.gc.UsedHeapData";
    /**
     * User data for notifications about the pause time series, which excludes time spent acquiring
     * exclusive access.
     */
    public static final String PAUSETIMEDATA = "com.ibm.java.diagnostics.healthcenter.api.gc.PauseTimeData";
}
