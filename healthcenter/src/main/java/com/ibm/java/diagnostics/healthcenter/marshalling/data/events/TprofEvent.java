/*
 * Keeps TprofInternalEvent listeners in an ArrayList and, on triggerTprof, calls tprofEvent on
 * each one with the given TprofInternalObject.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class TprofEvent {
	
	List<TprofInternalEvent> listeners = new ArrayList<TprofInternalEvent>();
	
	public void addTprofEventListener(TprofInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerTprof(TprofInternalObject tprof){
			 
			for (TprofInternalEvent tprofE : listeners){
				tprofE.tprofEvent(tprof);
			}
	}

}
