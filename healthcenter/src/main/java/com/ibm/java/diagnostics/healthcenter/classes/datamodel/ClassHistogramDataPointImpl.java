package com.ibm.java.diagnostics.healthcenter.classes.datamodel;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullDataPointImpl;

/**
 * A class of a class histogram: its name is the comment, the total size of its instances the y
 * value, and the instance count is kept beside.
 */
public class ClassHistogramDataPointImpl extends FullDataPointImpl {

	private final long size;
	/**
	 * The instance count plays no part in the plotted point; only getCount exposes it.
	 */
	private final long count;

	public ClassHistogramDataPointImpl(int sequenceUID, double x, String className, long size, long count,
			AxisPair axisPair) {
		// size is passed as the y value and widened to double, while getSize still returns the
		// exact long.
		super(sequenceUID, x, size, className, axisPair);
		this.size = size;
		this.count = count;
	}

	public long getSize() {
		return size;
	}

	public long getCount() {
		return count;
	}
}
