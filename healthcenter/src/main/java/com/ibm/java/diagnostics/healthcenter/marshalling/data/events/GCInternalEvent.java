/*
 * Callback for two event kinds: garbage collections and object allocations.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface GCInternalEvent {

	public void gcEvent(GCInternalObject gc);

	public void objectAllocationEvent(ObjectAllocationInternalObject oa);
}
