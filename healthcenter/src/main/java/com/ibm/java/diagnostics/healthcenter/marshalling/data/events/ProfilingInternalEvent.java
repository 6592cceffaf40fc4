/*
 * Callback given one profiling object for each event.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface ProfilingInternalEvent {

	public void profilingEvent(ProfilingInternalObject profiling);
}
