/*
 * Receives internal native memory category events from the marshalling layer and forwards each
 * one, rewrapped as a NativeMemoryCategoryEventObject, to every registered public listener.
 */
package com.ibm.java.diagnostics.healthcenter.api.nativememory.impl;

import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryCategoryEventListener;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.NativeMemoryCategoryInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.NativeMemoryCategoryInternalObject;

import java.util.ArrayList;
import java.util.List;

class NativeMemoryCategoryInternalEventListener implements
		NativeMemoryCategoryInternalEvent {

	/**
	 * Public listeners to notify, in registration order.
	 */
	private List<NativeMemoryCategoryEventListener> listeners;
	
	NativeMemoryCategoryInternalEventListener() {
		listeners = new ArrayList<NativeMemoryCategoryEventListener>();
	}
	
	public List<NativeMemoryCategoryEventListener> getListeners(){
		// The live list is returned, so callers register and remove listeners by changing it
		// directly.
		return listeners;
	}

	public void nativeMemoryCategoryEvent(NativeMemoryCategoryInternalObject mem) {
		// One event object is built per incoming event and the same instance goes to every
		// listener.
		NativeMemoryCategoryEventObject nmE = new NativeMemoryCategoryEventObject(mem.getEventTime(), mem.getName(), 
				mem.getAllocatedDeep(), mem.getAllocatedShallow(), mem.getBytesDeep(), mem.getBytesShallow(), mem.getParent());
		// If a listener throws, the loop ends and later listeners do not receive this event.
		for (NativeMemoryCategoryEventListener nmL: listeners){
			nmL.nativeMemoryCategoryEvent(nmE);
		}
		
	}

}
