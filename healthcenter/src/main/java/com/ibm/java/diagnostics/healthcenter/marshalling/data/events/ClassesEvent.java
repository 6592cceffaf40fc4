/*
 * Passes each ClassesInternalObject to every ClassesInternalEvent listener in the order they were
 * added; if one listener throws, the rest are not called for that object.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class ClassesEvent {
	
	List<ClassesInternalEvent> listeners = new ArrayList<ClassesInternalEvent>();
	
	public void addClassesEventListener(ClassesInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerClasses(ClassesInternalObject cls){
			 
			for (ClassesInternalEvent clsE : listeners){
				clsE.classesEvent(cls);
			}
	}

}
