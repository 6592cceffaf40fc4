/*
 * Turns each internal native memory sample, delivered through the marshaller's event handler, into
 * one NativeMemoryEventObject and passes it to every registered external listener in registration
 * order.
 */
package com.ibm.java.diagnostics.healthcenter.api.nativememory.impl;

import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryEventListener;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.NativeMemoryInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.NativeMemoryInternalObject;

import java.util.ArrayList;
import java.util.List;

/*
 * Handles all the events as they are called from Data Collection.
 *  This class gives useable data to the external listeners
 */
class NativeMemoryInternalEventListener implements NativeMemoryInternalEvent {

	/**
	 * Guarded by locking on the list itself; the add and remove methods in NativeMemoryDataImpl
	 * lock the same object.
	 */
	private List<NativeMemoryEventListener> listeners = new ArrayList<NativeMemoryEventListener>();

	public List<NativeMemoryEventListener> getListeners() {
		return listeners;
	}

	public void nativeMemoryEvent(final NativeMemoryInternalObject mem) {

		final NativeMemoryEventObject nmE = new NativeMemoryEventObject(
				mem.getEventTime(), mem.getProcessPhysical(),
				mem.getProcessVirtual(), mem.getProcessPrivate(),
				mem.getFreePhysicalMemory(), mem.getTotalPhysicalMemory());

		// Holding the lock while dispatching stops concurrent add or remove calls from changing
		// the list mid-loop; a listener that throws skips the remaining listeners.
		synchronized (getListeners()) {
			for (final NativeMemoryEventListener nmL : listeners) {
				nmL.nativeMemoryEvent(nmE);
			}
		}
	}
}
