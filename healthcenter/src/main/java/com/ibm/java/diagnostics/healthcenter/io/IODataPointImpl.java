package com.ibm.java.diagnostics.healthcenter.io;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;

/**
 * A file open event; the file name is its comment, and the close event is joined to it once seen.
 */
public class IODataPointImpl extends FullEventDataPoint {

	/**
	 * Null until setClosed is called; a later call replaces the earlier close event rather than
	 * keeping the first.
	 */
	private DataPoint closedDataPoint = null;

	public IODataPointImpl(int sequence, double x, String filename, AxisPair axisPair) {
		super(sequence, x, filename, axisPair);
	}

	public void setClosed(DataPoint dataPoint) {
		closedDataPoint = dataPoint;
	}

	public DataPoint getClosed() {
		return closedDataPoint;
	}
}
