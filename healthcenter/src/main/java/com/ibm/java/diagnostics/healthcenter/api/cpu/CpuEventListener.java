package com.ibm.java.diagnostics.healthcenter.api.cpu;

import com.ibm.java.diagnostics.healthcenter.api.cpu.impl.CpuEventObject;

/**
 * Told of each cpu event of the monitored JVM.
 */
public interface CpuEventListener {

	public void cpuEvent(CpuEventObject event);
}
