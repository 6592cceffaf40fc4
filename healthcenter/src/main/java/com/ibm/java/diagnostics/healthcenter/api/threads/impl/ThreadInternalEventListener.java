/*
 * Turns each internal thread record passed to threadEvent into one ThreadEventObject, copying
 * time, name, monitors, locks, state, call stack and id, and hands that same object to every
 * registered ThreadEventListener. Callers change the list through getListeners while holding its
 * lock.
 */
package com.ibm.java.diagnostics.healthcenter.api.threads.impl;

import com.ibm.java.diagnostics.healthcenter.api.threads.ThreadEventListener;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ThreadInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ThreadInternalObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The class listens for internal ThreadEvents and creates and fires package 
 * internal ThreadEventObjects to ThreadEventListeners
 *
 *
 */
class ThreadInternalEventListener implements ThreadInternalEvent {
	
	private List<ThreadEventListener> listeners = new ArrayList<ThreadEventListener>();

	public List<ThreadEventListener> getListeners() {
		return listeners;
	}

	public void threadEvent(ThreadInternalObject thread) {
		ThreadEventObject threadE = new ThreadEventObject(thread.getEventTime(), thread.getThreadName());
		threadE.setContendedMonitor(thread.getContendedMonitor());
		threadE.setLocksOwned(thread.getLocksOwned());
		threadE.setNumMonitorsOwned(thread.getNumMonitorsOwned());
		threadE.setOwnedMonitors(thread.getOwnedMonitors());
		threadE.setState(thread.getState());
		threadE.setThreadCallStack(thread.getThreadCallStack());
		threadE.setThreadId(thread.getThreadID());
		// Delivery holds the list's lock, so adds and removes made under the same lock wait until
		// every listener has been called, and the loop cannot hit a
		// ConcurrentModificationException.
		synchronized(getListeners()){
			for(ThreadEventListener threadL: listeners){
				threadL.threadEvent(threadE);
			}
		}
	}

}
