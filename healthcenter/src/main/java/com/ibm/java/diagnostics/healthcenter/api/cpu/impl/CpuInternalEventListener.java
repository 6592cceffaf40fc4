/*
 * Receives internal CPU events and forwards each one to every registered CpuEventListener, in the
 * order they were added, as a single CpuEventObject built from the event's time, system and
 * process CPU values.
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

	public void cpuEvent(CpuInternalObject cpu) {

		CpuEventObject cpuE = new CpuEventObject(cpu.getEventTime(),
				cpu.getSystemCPU(), cpu.getProcessCPU());

		for (CpuEventListener cpuL : listeners) {

			cpuL.cpuEvent(cpuE);
		}

	}
}
