/*
 * Plots one accumulated compile-time value: the summary post processor creates one per interval
 * and hotness level, with Y the summed raw Y of that interval's compilations and the comment their
 * count.
 */
package com.ibm.java.diagnostics.healthcenter.jit;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullDataPointImpl;

public class JITCompileSummaryDataPointImpl extends FullDataPointImpl {
	
	private int hotness = 0;

	/**
	 * Creates a summary data point for the given hotness level.
	 */
	public JITCompileSummaryDataPointImpl(int sequenceUID, double x, double y, String comment, AxisPair axisPair, int hotness) {
		super(sequenceUID, x, y, comment, axisPair);
		setHotness(hotness);
	}

	public int getHotness() {
		return this.hotness;
	}
	
	public void setHotness(int hotness) {
		this.hotness = hotness;
	}
	
}
