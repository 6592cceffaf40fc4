/*
 * Callback given one class histogram object for each event.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface ClassHistogramInternalEvent {

	public void classHistogramEvent(ClassHistogramInternalObject cls);
}
