/*
 * Converts an internal class histogram into an array of public ClassHistogramData entries, one per
 * HistogramData row and in the same order. It wraps that array in a ClassHistogramEventObject and
 * sends it to every registered listener while holding the list's monitor.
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

	public List<ClassHistogramEventListener> getListeners() {
		return listeners;
	}

	@Override
	public void classHistogramEvent(ClassHistogramInternalObject cls) {
		ClassHistogramEventObject clsE = new ClassHistogramEventObject(cls.getEventTime());
		// The array is sized from the histogram's length and filled by position, with index
		// advancing alongside the for-each loop; a three-row histogram fills slots 0, 1 and 2.
		ClassHistogramData[] stack = new ClassHistogramData[cls.getHistogram().length];

		int index = 0;
		for (HistogramData classInArray : cls.getHistogram()) {
			// Every entry is stamped with the event's own time, plus the row's class name,
			// instance count and size.
			stack[index] = new ClassHistogramDataImpl(cls.getEventTime(), classInArray.getClassName(),
					classInArray.getClassCount(), classInArray.getClassSize());
			index++;
		}
		clsE.setHistogramData(stack);
		synchronized (getListeners()) {
			for (ClassHistogramEventListener clsL : listeners) {
				clsL.classHistogramEvent(clsE);
			}
		}
	}
}
