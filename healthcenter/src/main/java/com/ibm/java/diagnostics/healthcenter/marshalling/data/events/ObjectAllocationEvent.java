/*
 * Sends each ObjectAllocationInternalObject to the registered GCInternalEvent listeners through
 * their objectAllocationEvent method, so one listener type serves both GC and allocation events.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class ObjectAllocationEvent {
	
	List<GCInternalEvent> listeners = new ArrayList<GCInternalEvent>();
	
	public void addObjectAllocationEventListener(GCInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerObjectAllocation(ObjectAllocationInternalObject oa){

			for (GCInternalEvent gcL : listeners){
				gcL.objectAllocationEvent(oa);
			}
	}

}
