/*
 * Callback given one native memory category object for each event.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface NativeMemoryCategoryInternalEvent {

	public void nativeMemoryCategoryEvent(NativeMemoryCategoryInternalObject mem);
}
