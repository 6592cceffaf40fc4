/*
 * Carries the figures of a generational GC event (tenured and nursery sizes, free space, tenure
 * age and flip counts) on top of the heap size, free heap, pause time and event time that go to
 * the GCEventObject constructor. Every extra field is filled by a setter after construction, as
 * GCInternalEventListener does. Fields left unset read back as 0, except the two before-GC free
 * sizes, which read back as -1.
 */
package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

import com.ibm.java.diagnostics.healthcenter.api.gc.GenconEvent;

/**
 * Implementation of the Gencon API
 *
 */
public class GenconEventObject extends GCEventObject implements GenconEvent {
	
	private long tenuredSize;
	private long freeTenuredSize;
	private long nurserySize;
	private long freeNurserySize;
	private long tenureAge;
	private long amountFlipped;
	private long objectsFlipped;
	/**
	 * These two start at -1 rather than 0, so an event whose before-GC values were never supplied
	 * can be told apart from one where the free space really was zero.
	 */
	private long freeTenuredSizeBeforeGC = -1;
	private long freeNurserySizeBeforeGC = -1;
	
	/**
	 * Only the base values are taken here; each generational field stays at its default until its
	 * setter is called.
	 */
	public GenconEventObject(long heapSize, long freeHeap, double pauseTime, long eventTime) {
		super(heapSize, freeHeap, pauseTime, eventTime);
	}

	public long getTenuredSize() {
		return tenuredSize;
	}
	public long getFreeTenuredSize() {
		return freeTenuredSize;
	}
	public long getNurserySize() {
		return nurserySize;
	}
	public long getFreeNurserySize() {
		return freeNurserySize;
	}
	public long getTenureAge() {
		return tenureAge;
	}
	public long getAmountFlipped() {
		return amountFlipped;
	}

	public long getObjectsFlipped() {
		return objectsFlipped;
	}
	

	public void setTenuredSize(long tenuredSize) {
		this.tenuredSize = tenuredSize;
	}
	public void setFreeTenuredSize(long freeTenuredSize) {
		this.freeTenuredSize = freeTenuredSize;
	}
	public void setNurserySize(long nurserySize) {
		this.nurserySize = nurserySize;
	}
	public void setFreeNurserySize(long freeNurserySize) {
		this.freeNurserySize = freeNurserySize;
	}
	public void setTenureAge(long tenureAge) {
		this.tenureAge = tenureAge;
	}
	public void setAmountFlipped(long amountFlipped) {
		this.amountFlipped = amountFlipped;
	}
	public void setObjectsFlipped(long objectsFlipped) {
		this.objectsFlipped = objectsFlipped;
	}

	public long getFreeTenuredSizeBeforeGC() {
		return freeTenuredSizeBeforeGC;
	}

	public void setFreeTenuredSizeBeforeGC(long freeTenuredSizeBeforeGC) {
		this.freeTenuredSizeBeforeGC = freeTenuredSizeBeforeGC;
	}
	public long getFreeNurserySizeBeforeGC() {
		return freeNurserySizeBeforeGC;
	}
	public void setFreeNurserySizeBeforeGC(long freeNurserySizeBeforeGC) {
		this.freeNurserySizeBeforeGC = freeNurserySizeBeforeGC;
	}
	
}
