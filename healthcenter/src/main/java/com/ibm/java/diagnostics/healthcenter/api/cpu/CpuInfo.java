/*
 * A CPU sample as a timestamped double, where getTime restates TimeData's method.
 */
package com.ibm.java.diagnostics.healthcenter.api.cpu;

import com.ibm.java.diagnostics.healthcenter.api.DoubleEvent;

public interface CpuInfo extends DoubleEvent {

	public long getTime();
}
