/*
 * Wraps each internal class-load event in a ClassesEventObject, together with its time, class name
 * and whether the class came from the shared cache. That single instance is delivered to every
 * registered ClassesEventListener while the listener list's monitor is held.
 */
package com.ibm.java.diagnostics.healthcenter.api.classes.impl;

import com.ibm.java.diagnostics.healthcenter.api.classes.ClassesEventListener;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassesInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassesInternalObject;

import java.util.ArrayList;
import java.util.List;

class ClassesInternalEventListener implements ClassesInternalEvent {

	private List<ClassesEventListener> listeners = new ArrayList<ClassesEventListener>();

	public List<ClassesEventListener> getListeners() {
		return listeners;
	}

	@Override
	public void classesEvent(ClassesInternalObject cls) {
		ClassesEventObject clsE = new ClassesEventObject(cls.getEventTime(), cls.getClassName(),
				cls.loadedFromSharedCache());
		synchronized (getListeners()) {
			for (ClassesEventListener clsL : listeners) {
				clsL.classesEvent(clsE);
			}
		}
	}
}
