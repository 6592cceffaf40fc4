/*
 * Delivers each GCInternalObject to every GCInternalEvent listener through gcEvent;
 * ObjectAllocationEvent reuses the same listener type for allocation data.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class GCEvent {
	
	List<GCInternalEvent> listeners = new ArrayList<GCInternalEvent>();
	
	public void addGCEventListener(GCInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerGC(GCInternalObject gc){

			for (GCInternalEvent gcL : listeners){
				gcL.gcEvent(gc);
			}
	}

}
