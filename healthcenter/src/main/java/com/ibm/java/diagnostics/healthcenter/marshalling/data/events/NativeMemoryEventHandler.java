/*
 * Passes native memory snapshots and native memory category records to registered listeners
 * synchronously, on the thread that calls the trigger method. Each trigger loops over its own
 * listener list in registration order. The two lists are separate, so a listener added for one
 * kind of record never receives the other.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class NativeMemoryEventHandler {

	List<NativeMemoryInternalEvent> listeners = new ArrayList<NativeMemoryInternalEvent>();
	List<NativeMemoryCategoryInternalEvent> catlisteners = new ArrayList<NativeMemoryCategoryInternalEvent>();


	public void addNativeMemoryEventListener(NativeMemoryInternalEvent toAdd) {
		listeners.add(toAdd);
	}
	
	public void triggerNativeMemory(NativeMemoryInternalObject mem){
		 for (NativeMemoryInternalEvent nmE : listeners)
			nmE.nativeMemoryEvent(mem);
	}
	
	public void addNativeMemoryCategoryEventListener(NativeMemoryCategoryInternalEvent toAdd) {
		catlisteners.add(toAdd);
	}

	public void triggerNativeMemoryCategory(NativeMemoryCategoryInternalObject mem) {
		 for (NativeMemoryCategoryInternalEvent nmE : catlisteners)
			nmE.nativeMemoryCategoryEvent(mem);
	}

}
