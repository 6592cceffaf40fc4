/*
 * Holds the figures of one garbage collection event: heap and loa sizes, phase timings, free heap
 * before and after, and text fields for reason, type and mode. Numeric fields start at -1 and
 * strings at null, so a consumer can tell which values were never set; subclasses add
 * collector-specific figures on top.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public class GCInternalObject extends BaseInternalObject {
	
	private long heapSize = -1;
	private long freeHeapAfterGC = -1;
	private double gcPauseTime = -1;
	private long gcEventTime = -1;
	private long loaSize = -1;
	private long loaFreeSize = -1;
	
	/**
	 * These four also default to -1; the phase timings are stored as long, while the pause time is
	 * a double.
	 */
	private long finalReferencesCleared = -1;
	private long markTime = -1;
	private long sweepTime = -1;
	private long compactTime = -1;
	
	private String reason = null;
	private String type = null;
	private String gcmode = null;

	private long freeHeapBeforeGC = -1;
		
	/**
	 * The freeHeap argument becomes the after-GC free heap; the free heap before GC and the other
	 * figures are filled in only through their setters.
	 */
	public GCInternalObject(long heapSize, long freeHeap, double pauseTime, long eventTime) {
		super(eventTime);
		this.setHeapSize(heapSize);
		this.setFreeHeapAfterGC(freeHeap);
		this.setGcPauseTime(pauseTime);
		this.setType(type);
		this.setReason(reason);
	}
	
	public long getHeapSize() {
		return heapSize;
	}

	public void setHeapSize(long heapSize) {
		this.heapSize = heapSize;
	}

	public long getFreeHeapAfterGC() {
		return freeHeapAfterGC;
	}

	public void setFreeHeapAfterGC(long freeHeapAfterGC) {
		this.freeHeapAfterGC = freeHeapAfterGC;
	}

	public double getGcPauseTime() {
		return gcPauseTime;
	}

	public void setGcPauseTime(double gcPauseTime) {
		this.gcPauseTime = gcPauseTime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getLoaSize() {
		return loaSize;
	}

	public void setLoaSize(long loaSize) {
		this.loaSize = loaSize;
	}

	public long getLoaFreeSize() {
		return loaFreeSize;
	}

	public void setLoaFreeSize(long loaFreeSize) {
		this.loaFreeSize = loaFreeSize;
	}

	public long getFinalReferencesCleared() {
		return finalReferencesCleared;
	}

	public void setFinalReferencesCleared(long finalReferencesCleared) {
		this.finalReferencesCleared = finalReferencesCleared;
	}

	public long getMarkTime() {
		return markTime;
	}

	public void setMarkTime(long markTime) {
		this.markTime = markTime;
	}

	public long getSweepTime() {
		return sweepTime;
	}

	public void setSweepTime(long sweepTime) {
		this.sweepTime = sweepTime;
	}

	public long getCompactTime() {
		return compactTime;
	}

	public void setCompactTime(long compactTime) {
		this.compactTime = compactTime;
	}
	
	public long getFreeHeapBeforeGC() {
		return freeHeapBeforeGC;
	}

	public void setFreeHeapBeforeGC(long freeHeapBeforeGC) {
		this.freeHeapBeforeGC = freeHeapBeforeGC;
	}

	public String getGCMode(){
		return gcmode;
	}
	
	/**
	 * The mode string is stored as given, with no check.
	 */
	public void  setGCMode(String mode){
		gcmode = mode;
	}
}
