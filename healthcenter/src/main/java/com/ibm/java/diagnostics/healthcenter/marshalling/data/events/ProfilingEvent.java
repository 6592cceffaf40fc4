/*
 * Calls profilingEvent on every registered ProfilingInternalEvent for each ProfilingInternalObject
 * passed to triggerProfiling, in registration order; an empty list makes the trigger do nothing.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class ProfilingEvent {
	
	List<ProfilingInternalEvent> listeners = new ArrayList<ProfilingInternalEvent>();
	
	public void addProfilingEventListener(ProfilingInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerProfiling(ProfilingInternalObject profiling){
			 
			for (ProfilingInternalEvent profilingE : listeners){
				profilingE.profilingEvent(profiling);
			}
	}

}
