/*
 * Turns each marshaller class-load callback into a ClassesEventObject and hands that same object
 * to every registered ClassesEventListener in list order.
 */
package com.ibm.java.diagnostics.healthcenter.api.classes.impl;

import com.ibm.java.diagnostics.healthcenter.api.classes.ClassesEventListener;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassesInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassesInternalObject;

import java.util.ArrayList;
import java.util.List;

class ClassesInternalEventListener implements ClassesInternalEvent {
	
	private List<ClassesEventListener> listeners = new ArrayList<ClassesEventListener>();
	
	/**
	 * @return the list of listeners for this event
	 */
	public List<ClassesEventListener> getListeners() {
		return listeners;
	}
	
	@Override
	public void classesEvent(ClassesInternalObject cls) {
		ClassesEventObject clsE = new ClassesEventObject(cls.getEventTime(), cls.getClassName(), cls.loadedFromSharedCache());
		// Shares this lock with ClassesDataImpl's add and remove methods. Listeners run while it
		// is held, so a listener that blocks also blocks registration.
		synchronized (getListeners()) {
			for (ClassesEventListener clsL : listeners) {
				clsL.classesEvent(clsE);
			}
		}
	}

}
