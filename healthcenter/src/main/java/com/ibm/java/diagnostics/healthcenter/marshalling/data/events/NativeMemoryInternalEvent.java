/*
 * Callback given one native memory object for each event.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface NativeMemoryInternalEvent {

	public void nativeMemoryEvent(NativeMemoryInternalObject mem);
}
