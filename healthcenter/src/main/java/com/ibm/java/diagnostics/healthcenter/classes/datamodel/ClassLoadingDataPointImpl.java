/*
 * Attaches one class-load event to a chart point; the base EventDataPoint keeps the sequence id, x
 * value and axes, and the point's comment is the event's class name.
 */
package com.ibm.java.diagnostics.healthcenter.classes.datamodel;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.EventDataPoint;

public class ClassLoadingDataPointImpl extends EventDataPoint {
	private final ClassLoadingEvent classLoadEvent;

	public ClassLoadingDataPointImpl(int sequenceUID, double x, AxisPair axisPair, ClassLoadingEvent classLoadEvent) {
		super(sequenceUID, x, axisPair);
		this.classLoadEvent = classLoadEvent;
	}

	public ClassLoadingEvent getClassLoadingEvent() {
		return this.classLoadEvent;
	}
	
	@Override
	public String getComment(){
		// A null event passed to the constructor fails here with a NullPointerException.
		return this.classLoadEvent.getClassName();
	}

}
