package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

import com.ibm.java.diagnostics.healthcenter.api.gc.GCEvent;

/** 
 * GC time-stamped event data
 */
public class GCEventObject implements GCEvent {

	/**
	 * Numeric fields use -1 to mean "not supplied". The constructor sets only size, free-after,
	 * pause and time; the rest stay -1 unless their setters are called.
	 */
	private long heapSize = -1;
	private long freeHeapAfterGC = -1;
	private double gcPauseTime = -1;
	private long gcEventTime = -1;
	/**
	 * Reason, type and GC mode remain null until their setters are called.
	 */
	private String reason;
	private String type;
	private String gcmode;
	private long loaSize = -1;
	private long loaFreeSize = -1;
	private long finalReferencesCleared = -1;
	private double markTime = -1;
	private double sweepTime = -1;
	private double compactTime = -1;
	private long freeHeapBeforeGC = -1;

	/**
	 * Creates an object instance for GCEvent data
	 * 
	 * @param heapSize The size of heap
	 * @param freeHeap The free heap size
	 * @param pauseTime The length of GC pause
	 * @param eventTime The time of the event (long format)
	 */
	public GCEventObject(long heapSize, long freeHeap, double pauseTime, long eventTime){
		this.heapSize = heapSize;
		this.freeHeapAfterGC = freeHeap;
		this.gcPauseTime = pauseTime;
		this.gcEventTime = eventTime;
	}

	/**
	 * Sets the size of the Large Object Area
	 * @param loaSize Size of the LOA (in bytes)
	 */
	public void setLoaSize(long loaSize){
		this.loaSize = loaSize;
	}

	/**
	 * Sets the amount of available space in the Large Object Area
	 * @param loaFreeSize Size of the available space in the LOA (bytes)
	 */
	public void setLoaFreeSize(long loaFreeSize){
		this.loaFreeSize = loaFreeSize;
	}

	/**
	 * Sets the number of finalizable objects cleared by this collection
	 * @param finalRefsCleared Number of finalizable objects cleared
	 * by this collection
	 */
	public void setFinalReferencesCleared(long finalRefsCleared){
		this.finalReferencesCleared = finalRefsCleared;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.gc.GCEvent#getHeapSize()
	 */
	public long getHeapSize() {
		
		return this.heapSize;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.gc.GCEvent#getFreeHeapAfterGC()
	 */
	public long getFreeHeapAfterGC() {
		return this.freeHeapAfterGC;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.gc.GCEvent#getPauseTime()
	 */
	public double getPauseTime() {
		return this.gcPauseTime;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.gc.GCEvent#getEventTime()
	 */
	public long getEventTime() {
		return this.gcEventTime;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java
	 * .diagnostics.healthcenter.api.gc.GCEvent#getReason()
	 */
	public String getReason() {
		return this.reason;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java
	 * .diagnostics.healthcenter.api.gc.GCEvent#getType()
	 */
	public String getType() {
		return this.type;
	}

	public long getLoaSize(){
		return this.loaSize;
	}

	public long getLoaFreeSize(){
		return this.loaFreeSize;
	}

	public long getFinalReferencesCleared(){
		return this.finalReferencesCleared;
	}

	/**
	 * Gets the average mark time - only relevent for non-concurrent
	 * mark/sweep/compact GC. 
	 * 
	 * @return Average mark time in milliseconds for the Alloc Fails
	 */
	public double getMarkTime() {
		return this.markTime;
	}
	
	/**
	 * Sets the average mark time 
	 * @param markTime Mark time in milliseconds
	 */
	public void setMarkTime(double markTime){
		this.markTime = markTime;
	}

	/**
	 * Gets the average sweep time - only relevant for non concurrent
	 * mark/sweep/compact GC.
	 * 
	 * @return Average sweep time in milliseconds for the Alloc Fails
	 */
	public double getSweepTime() {
		return this.sweepTime;
	}
	
	/**
	 * Sets the average sweep time
	 * @param sweepTime Sweep time in milliseconds
	 */
	public void setSweepTime(double sweepTime){
		this.sweepTime = sweepTime;
	}

	/**
	 * Gets the average compact time - if relevant
	 * 
	 * @return Average compact time in milliseconds for the Alloc Fails
	 */
	public double getCompactTime() {
		return this.compactTime;
	}
	
	/**
	 * Sets the average compact time
	 * @param compactTime Compact time in milliseconds 
	 */
	public void setCompactTime(double compactTime){
		this.compactTime = compactTime;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java
	 * .diagnostics.healthcenter.api.gc.GCEvent#getUsedHeapAfterGC()
	 */
	public long getUsedHeapAfterGC() {
		if (getHeapSize()!=-1 && getFreeHeapAfterGC()!=-1){
			return (getHeapSize()-getFreeHeapAfterGC());
		} else {
			return -1;
		}
	}
	
	/**
	 * Gets the free space available on the heap (in bytes)
	 * before this cycle of GC.
	 * @return The free space size in bytes
	 */
	public long getFreeHeapBeforeGC(){
		return this.freeHeapBeforeGC;
	}
	
	/**
	 * Sets the amount of free space available before the GC cycle
	 * @param freeHeapBeforeGC The amount of free space in bytes
	 */
	public void setFreeHeapBeforeGC(long freeHeapBeforeGC){
		this.freeHeapBeforeGC = freeHeapBeforeGC;
	}
	
	/**
	 * Sets the reason for the collection
	 * @param reason The reason for the GC cycle ocurring
	 */
	public void setReason(String reason){
		this.reason = reason;
	}
	
	/**
	 * Sets the type of the GC cycle
	 * @param type The GC type of this event
	 */
	public void setType(String type){
		this.type = type;
	}


	/**
	 * Set the GC mode for this event (STRING)
	 * Types include : optthruput, optavgpause, gencon
	 * 
	 * @param mode
	 */
	public void setGCMode(String mode) {
		gcmode = mode;

	}

	public String getGCMode() {
		return gcmode;
	}

}
