/*
 * Callback given one CPU object for each event.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface CpuInternalEvent {

	public void cpuEvent(CpuInternalObject cpu);
}
