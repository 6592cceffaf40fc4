package com.ibm.java.diagnostics.healthcenter.api.cpu.impl;

/**
 * The CPU use of the system and of the monitored process at one time.
 */
public class CpuEventObject {

	private long eventTime;
	private double systemCPU;
	private double processCPU;

	/**
	 * The constructor stores the three values unchanged, with no range checks, and there are no
	 * setters.
	 */
	public CpuEventObject(long eventTime, double systemCPU, double processCPU) {
		this.eventTime = eventTime;
		this.systemCPU = systemCPU;
		this.processCPU = processCPU;
	}

	public long getEventTime() {
		return eventTime;
	}

	public double getSystemCPU() {
		return systemCPU;
	}

	public double getProcessCPU() {
		return processCPU;
	}
}
