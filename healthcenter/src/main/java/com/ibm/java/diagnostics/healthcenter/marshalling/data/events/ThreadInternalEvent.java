/*
 * Callback given one thread object for each event.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public interface ThreadInternalEvent {

	public void threadEvent(ThreadInternalObject thread);
}
