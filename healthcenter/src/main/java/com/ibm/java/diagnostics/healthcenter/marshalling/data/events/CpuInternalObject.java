/*
 * Holds one CPU usage sample: a system-wide figure and a process figure with the event time, all
 * given to the constructor and changeable later through setters.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public class CpuInternalObject extends BaseInternalObject {
	
	private double systemCPU;
	private double processCPU;

	public CpuInternalObject(long eventTime, double systemCPU, double processCPU) {
		super(eventTime);
		this.setSystemCPU(systemCPU);
		this.setProcessCPU(processCPU);
	}
	
	public double getSystemCPU() {
		return systemCPU;
	}
	public void setSystemCPU(double systemCPU) {
		this.systemCPU = systemCPU;
	}
	public double getProcessCPU() {
		return processCPU;
	}
	public void setProcessCPU(double processCPU) {
		this.processCPU = processCPU;
	}

}
