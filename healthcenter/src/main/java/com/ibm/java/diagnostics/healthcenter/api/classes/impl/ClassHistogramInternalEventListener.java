/*
 * Converts each marshaller histogram callback into a ClassHistogramEventObject whose entries all
 * carry the event's time, then delivers that single object to every registered listener in list
 * order.
 */
package com.ibm.java.diagnostics.healthcenter.api.classes.impl;

import com.ibm.java.diagnostics.common.datamodel.impl.data.HistogramData;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramData;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramEventListener;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassHistogramInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassHistogramInternalObject;

import java.util.ArrayList;
import java.util.List;

class ClassHistogramInternalEventListener implements ClassHistogramInternalEvent {
	
	private List<ClassHistogramEventListener> listeners = new ArrayList<ClassHistogramEventListener>();
	
	/**
	 * @return the list of listeners for this event
	 */
	public List<ClassHistogramEventListener> getListeners() {
		return listeners;
	}
	
	@Override
	public void classHistogramEvent(ClassHistogramInternalObject cls) {
		ClassHistogramEventObject clsE = new ClassHistogramEventObject(cls.getEventTime());
		// The output holds one entry per input entry, in the same order; an empty histogram yields
		// an empty array, which is still delivered.
		ClassHistogramData[] stack = new ClassHistogramData[cls.getHistogram().length];
		
		int index = 0;
		for(HistogramData classInArray : cls.getHistogram()){
			stack[index] = new ClassHistogramDataImpl(cls.getEventTime(), classInArray.getClassName(), classInArray.getClassCount(), classInArray.getClassSize());
			index++;
		}
		
		clsE.setHistogramData(stack);
		
		// Locks the same list that ClassesDataImpl locks when adding or removing listeners, so the
		// list cannot change mid-delivery. Callbacks run while the lock is held, so a slow
		// listener also delays registration.
		synchronized (getListeners()) {
			for (ClassHistogramEventListener clsL : listeners) {
				clsL.classHistogramEvent(clsE);
			}
		}
	}

}
