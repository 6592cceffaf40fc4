package com.ibm.java.diagnostics.healthcenter.network;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;

/**
 * A DataPointImpl for use in the Network data
 */
public class NetworkDataPointImpl extends FullEventDataPoint {

	/**
	 * Constructor
	 * 
	 * @param sequence
	 *            the sequence number
	 * @param x
	 *            the x value
	 * @param name
	 *            the name
	 * @param axisPair
	 *            the AxisPair
	 */
	public NetworkDataPointImpl(int sequence, double x, String name, AxisPair axisPair) {
		super(sequence, x, name, axisPair);
	}

	/**
	 * The DataPoint corresponding to the close operation of this socket
	 */
	private DataPoint closedDataPoint = null;

	/**
	 * Set the closing DataPoint
	 *
	 * @param dataPoint
	 *            the corresponding DataPoint
	 */
	public void setClosed(DataPoint dataPoint) {
		// Passing null marks the socket as open again, because isClosed only tests this field for
		// null.
		closedDataPoint = dataPoint;
	}

	/**
	 * Get the closing DataPoint
	 * 
	 * @return the closing DataPoint
	 */
	public DataPoint getClosed() {
		return closedDataPoint;
	}

	/**
	 * Has this socket been closed ?
	 * 
	 * @return true if this socket was closed
	 */
	public boolean isClosed() {
		// A socket counts as closed only once a closing DataPoint has been set.
		return closedDataPoint != null;
	}
}
