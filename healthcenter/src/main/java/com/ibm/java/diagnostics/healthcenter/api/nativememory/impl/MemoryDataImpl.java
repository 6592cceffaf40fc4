/*
 * A timestamped memory reading that keeps its time and value in DoubleEventImpl and reports the
 * value as a size.
 */
package com.ibm.java.diagnostics.healthcenter.api.nativememory.impl;

import com.ibm.java.diagnostics.healthcenter.api.impl.DoubleEventImpl;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.MemoryData;

public class MemoryDataImpl extends DoubleEventImpl implements MemoryData {
	
	public MemoryDataImpl(double eventTime, double eventData) {
		super(eventTime, eventData);
	}

	@Override
	public long getSize() {
		// The cast drops any fraction, e.g. 4096.7 gives 4096.
		return (long) getValue();
	}
}
