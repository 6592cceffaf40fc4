/*
 * Callback given one classes object for each event.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface ClassesInternalEvent {

	public void classesEvent(ClassesInternalObject cls);
}
