/*
 * Extends the GC event record with generational figures: tenured and nursery sizes and their free
 * space, tenure age, amounts flipped, and free space before the collection. Each starts at -1
 * until its setter runs.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public class GenconInternalObject extends GCInternalObject {

	private long tenuredSize = -1;
	private long freeTenuredSize = -1;
	private long nurserySize = -1;
	private long freeNurserySize = -1;
	/**
	 * Tenure age is stored as a long like the sizes and has the same -1 default.
	 */
	private long tenureAge = -1;
	private long amountFlipped = -1;
	private long objectsFlipped = -1;
	/**
	 * Before-GC counterparts of the free tenured and free nursery sizes above, kept separately so
	 * both states of one collection travel together.
	 */
	private long freeTenuredSizeBeforeGC = -1;
	private long freeNurserySizeBeforeGC = -1;

	/**
	 * Only the shared GC fields are set here; a creator must call the setter for each generational
	 * figure it has, or readers see -1.
	 */
	public GenconInternalObject(long heapSize, long freeHeap, double pauseTime, long eventTime) {
		super(heapSize, freeHeap, pauseTime, eventTime);
	}

	public long getTenuredSize() {
		return tenuredSize;
	}

	public void setTenuredSize(long tenuredSize) {
		this.tenuredSize = tenuredSize;
	}

	public long getFreeTenuredSize() {
		return freeTenuredSize;
	}

	public void setFreeTenuredSize(long freeTenuredSize) {
		this.freeTenuredSize = freeTenuredSize;
	}

	public long getNurserySize() {
		return nurserySize;
	}

	public void setNurserySize(long nurserySize) {
		this.nurserySize = nurserySize;
	}

	public long getFreeNurserySize() {
		return freeNurserySize;
	}

	public void setFreeNurserySize(long freeNurserySize) {
		this.freeNurserySize = freeNurserySize;
	}

	public long getTenureAge() {
		return tenureAge;
	}

	public void setTenureAge(long tenureAge) {
		this.tenureAge = tenureAge;
	}

	public long getAmountFlipped() {
		return amountFlipped;
	}

	public void setAmountFlipped(long amountFlipped) {
		this.amountFlipped = amountFlipped;
	}

	public long getObjectsFlipped() {
		return objectsFlipped;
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
