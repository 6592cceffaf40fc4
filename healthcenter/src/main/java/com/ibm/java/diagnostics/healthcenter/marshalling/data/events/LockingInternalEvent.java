/*
 * Callback given one locking object for each event.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface LockingInternalEvent {

	public void lockingEvent(LockingInternalObject locking);
}
