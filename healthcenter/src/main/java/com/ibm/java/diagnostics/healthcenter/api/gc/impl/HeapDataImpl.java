/*
 * Presents a time-stamped double sample as a heap size, reading the stored value back as a whole
 * number.
 */
package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

import com.ibm.java.diagnostics.healthcenter.api.gc.HeapData;
import com.ibm.java.diagnostics.healthcenter.api.impl.DoubleEventImpl;

/**
 * Implementation of a piece of heap data
 */
public class HeapDataImpl extends DoubleEventImpl implements HeapData {

	public HeapDataImpl(double eventTime, double eventData) {
		super(eventTime, eventData);
	}

	@Override
	public long getHeapSize() {
		// The cast to long drops the fraction, so a stored 1023.9 reads back as 1023.
		return (long) getValue();
	}

}
