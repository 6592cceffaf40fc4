/*
 * Broadcasts ThreadInternalObject values to the registered ThreadInternalEvent listeners; an
 * exception from one listener propagates and skips the listeners after it.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class ThreadEvent {
	
	List<ThreadInternalEvent> listeners = new ArrayList<ThreadInternalEvent>();
	
	public void addThreadEventListener(ThreadInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerThread(ThreadInternalObject thread){
			 
			for (ThreadInternalEvent threadE : listeners){
				threadE.threadEvent(thread);
			}
	}

}
