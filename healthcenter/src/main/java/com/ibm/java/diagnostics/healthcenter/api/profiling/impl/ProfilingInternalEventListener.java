/*
 * Receives internal profiling events from the event handler and relays each one to the registered
 * public listeners. Each event's method and call stack are copied into ProfilingMethodImpl objects
 * inside one new ProfilingEventObject, which all listeners then share. The list is exposed so its
 * owner can add and remove listeners under the list's own lock, which dispatch also holds.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling.impl;

import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.healthcenter.api.profiling.ProfilingEventListener;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ProfilingInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ProfilingInternalObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ProfilingInternalEventListener implements ProfilingInternalEvent {
	
	private List<ProfilingEventListener> listeners;

	
	
	public List<ProfilingEventListener> getListeners() {
		return listeners;
	}

	ProfilingInternalEventListener() {
		listeners = new ArrayList<ProfilingEventListener>();
	}
	
	
	@Override
	public void profilingEvent(ProfilingInternalObject profiling) {
	
		
		ProfilingEventObject profilingE = new ProfilingEventObject(profiling.getEventTime());
		ProfilingMethodImpl method = new ProfilingMethodImpl(profiling.getMethod().getUniqueId(), profiling.getMethod().getUniqueIdAsNumber(), profiling.getMethod().isNameKnown(), profiling.getMethod().getName(true, true, true), profiling.getMethod().getShortName(), profiling.getMethod().getMethodName());
		profilingE.setMethod(method);
		// Sized from the event's call stack and filled in the same order.
		ProfilingMethodImpl [] stack = new ProfilingMethodImpl[profiling.getCallStack().length];
		int index = 0;
		for (Method methodOnStack: profiling.getCallStack()){
			stack[index] = new ProfilingMethodImpl(methodOnStack.getUniqueId(), methodOnStack.getUniqueIdAsNumber(), methodOnStack.isNameKnown(), methodOnStack.getName(true, true, true), methodOnStack.getShortName(), methodOnStack.getMethodName());
			index++;
		}
		profilingE.setCallStack(stack);
	
	 // Listeners run on the calling handler thread in registration order, all while the list lock
	 // is held, so a slow listener delays both later listeners and any add or remove.
	 synchronized(getListeners()) {
	
		 Iterator<ProfilingEventListener> i = listeners.iterator();
		 while (i.hasNext()) {
			ProfilingEventListener profilingL = i.next();
			profilingL.profilingEvent(profilingE);
		 }
	 }
	}
}
