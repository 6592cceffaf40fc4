/*
 * Relays CpuInternalObject values to all registered CpuInternalEvent listeners in order; with no
 * listeners, triggerCpu does nothing.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class CpuEvent {
	
	List<CpuInternalEvent> listeners = new ArrayList<CpuInternalEvent>();
	
	public void addCpuEventListener(CpuInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerCpu(CpuInternalObject cpu){
			for (CpuInternalEvent cpuE : listeners){
				cpuE.cpuEvent(cpu);
			}
	}

}
