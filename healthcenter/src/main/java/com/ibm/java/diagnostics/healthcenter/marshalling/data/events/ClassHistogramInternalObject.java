/*
 * Carries one class histogram snapshot with its event time; the array stays null until
 * setHistogram is called, and getHistogram returns the stored array itself.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import com.ibm.java.diagnostics.common.datamodel.impl.data.HistogramData;

public class ClassHistogramInternalObject extends BaseInternalObject {
	private HistogramData[] histo;
	
	public ClassHistogramInternalObject(long eventTime) {
		super(eventTime);
	}

	public HistogramData[] getHistogram() {
		return histo;
	}

	public void setHistogram(HistogramData[] histo) {
		this.histo = histo;
	}
}
