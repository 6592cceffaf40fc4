/*
 * Dispatches LockingInternalObject values to the registered LockingInternalEvent listeners in the
 * order they were added.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class LockingEvent {
	
	List<LockingInternalEvent> listeners = new ArrayList<LockingInternalEvent>();
	
	public void addLockingEventListener(LockingInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerLocking(LockingInternalObject locking){
			 
			// Adding a listener from inside a callback makes the ArrayList iterator throw
			// ConcurrentModificationException.
			for (LockingInternalEvent lockingE : listeners){
				lockingE.lockingEvent(locking);
			}
	}

}
