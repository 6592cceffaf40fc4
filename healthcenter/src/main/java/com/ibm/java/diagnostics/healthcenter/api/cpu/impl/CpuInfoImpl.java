/*
 * Wraps one CPU sample as a time-value event whose stored value getCpuUse returns as the usage.
 */
package com.ibm.java.diagnostics.healthcenter.api.cpu.impl;

import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuInfo;
import com.ibm.java.diagnostics.healthcenter.api.impl.DoubleEventImpl;

public class CpuInfoImpl extends DoubleEventImpl implements CpuInfo {
	
	public CpuInfoImpl(double eventTime, double eventData) {
		super(eventTime, eventData);
	}

	public double getCpuUse() {
		
		return getValue();
	}
}
