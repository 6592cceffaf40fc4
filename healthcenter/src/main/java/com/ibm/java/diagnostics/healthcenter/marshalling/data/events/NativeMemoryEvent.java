/*
 * Keeps two separate listener lists, one for NativeMemoryInternalObject values and one for
 * NativeMemoryCategoryInternalObject values, each with its own add and trigger method, and calls
 * listeners in the order they were added.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class NativeMemoryEvent {
	
	List<NativeMemoryInternalEvent> listeners = new ArrayList<NativeMemoryInternalEvent>();
	/**
	 * Holds category listeners only: triggerNativeMemory never reaches them, and
	 * triggerNativeMemoryCategory never reaches the plain listeners.
	 */
	List<NativeMemoryCategoryInternalEvent> catlisteners = new ArrayList<NativeMemoryCategoryInternalEvent>();

	public void addNativeMemoryEventListener(NativeMemoryInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerNativeMemory(NativeMemoryInternalObject mem){
			 
			for (NativeMemoryInternalEvent nmE : listeners){
				nmE.nativeMemoryEvent(mem);
			}
	}
	
	public void addNativeMemoryCategoryEventListener(NativeMemoryCategoryInternalEvent toAdd)
	{
		  catlisteners.add(toAdd);
	}
	
	public void triggerNativeMemoryCategory(NativeMemoryCategoryInternalObject mem){
			 
			for (NativeMemoryCategoryInternalEvent nmE : catlisteners){
				nmE.nativeMemoryCategoryEvent(mem);
			}
	}

}
