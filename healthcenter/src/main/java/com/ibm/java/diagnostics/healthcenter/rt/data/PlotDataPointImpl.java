/*
 * A plotted point that also carries the ThreadData it was recorded against, so the plot code can
 * check that thread's visibility and report its id.
 */
package com.ibm.java.diagnostics.healthcenter.rt.data;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullDataPointImpl;

public class PlotDataPointImpl extends FullDataPointImpl {
	private ThreadData thread;
	
	public PlotDataPointImpl(int sequenceUID, double x, double y, String comment, ThreadData threadData, AxisPair axisPair) {
		super(sequenceUID, x, y, comment, axisPair);
		thread = threadData;
	}
	
	public String getThreadId() {
		return thread.getId();
	}
	
	public ThreadData getThreadData() {
		return thread;
	}
}
