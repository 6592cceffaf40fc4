/*
 * Hands each ClassHistogramInternalObject to every registered ClassHistogramInternalEvent in
 * registration order; a listener added twice is called twice, and none can be removed.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class ClassHistogramEvent {
	
	List<ClassHistogramInternalEvent> listeners = new ArrayList<ClassHistogramInternalEvent>();
	
	public void addClassHistogramEventListener(ClassHistogramInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerClassHistogram(ClassHistogramInternalObject cls){
			 
			for (ClassHistogramInternalEvent clsE : listeners){
				clsE.classHistogramEvent(cls);
			}
	}

}
