/*
 * Builds a CpuEventObject from an internal CPU sample's time, system CPU and process CPU figures.
 * It passes that one object to each listener, in order, in the list that getListeners exposes for
 * registration.
 */
package com.ibm.java.diagnostics.healthcenter.api.cpu.impl;

import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuEventListener;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.CpuInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.CpuInternalObject;

import java.util.ArrayList;
import java.util.List;

class CpuInternalEventListener implements CpuInternalEvent {

	private List<CpuEventListener> listeners = new ArrayList<CpuEventListener>();

	public List<CpuEventListener> getListeners() {
		return listeners;
	}

	@Override
	public void cpuEvent(CpuInternalObject cpu) {
		CpuEventObject cpuE = new CpuEventObject(cpu.getEventTime(), cpu.getSystemCPU(), cpu.getProcessCPU());
		for (CpuEventListener cpuL : listeners) {
			cpuL.cpuEvent(cpuE);
		}
	}
}
