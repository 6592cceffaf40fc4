/*
 * Event handed to class histogram listeners. The time is fixed at construction, while the
 * histogram array is attached afterwards through setHistogramData and stays null until then; the
 * eventTime initialiser of -1 is always replaced by the constructor.
 */
package com.ibm.java.diagnostics.healthcenter.api.classes.impl;

import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramData;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramEvent;

public class ClassHistogramEventObject implements ClassHistogramEvent {

	private long eventTime = -1;
	private ClassHistogramData[] histogramData;
	
	/**
	 * Constructor
	 * @param time time of the histogram event
	 */
	public ClassHistogramEventObject(long time) {
		this.eventTime = time;
	}
	
	@Override
	public ClassHistogramData[] getHistogramData() {
		return histogramData;
	}
	
	public void setHistogramData(ClassHistogramData[] hist){
		histogramData = hist;
	}

	@Override
	public long getEventTime() {
		return eventTime;
	}

}
