package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.EventDataPoint;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullDataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;

import java.text.MessageFormat;

/**
 * Couples an X and a Y data axis. The constructor casts both to their Impl classes, so other
 * implementations of the interfaces throw ClassCastException.
 */
public class AxisPairImpl implements AxisPair {

	private static final String EMPTY_STRING = "";

	private XDataAxisImpl xAxis;

	private YDataAxisImpl yAxis;

	/**
	 * Creates the AxisPairImpl for the given XDataAxis and YDataAxis
	 * @param xAxis
	 * @param yAxis
	 */
	public AxisPairImpl(XDataAxis xAxis, YDataAxis yAxis) {
		this.xAxis = (XDataAxisImpl) xAxis;
		this.yAxis = (YDataAxisImpl) yAxis;
	}

	/**
	 * @see AxisPair#createDataPointBuilder(double)
	 */
	public DataPointBuilder createDataPointBuilder(double y) {
		// The sequence UID and x value come from the X axis's current position, not from the
		// caller.
		return createDataPointBuilder(y, null);
	}

	/**
	 * @see AxisPair#createDataPointBuilder(double, String)
	 */
	public DataPointBuilder createDataPointBuilder(double y, String comment) {
		// A null or empty comment yields a DataPointImpl; only a non-empty comment produces a
		// FullDataPointImpl.
		if (comment == null || comment.equals(EMPTY_STRING))
			return new DataPointImpl(xAxis.getSequenceUID(), xAxis.getX(), y, this);

		return new FullDataPointImpl(xAxis.getSequenceUID(), xAxis.getX(), y, comment, this);
	}

	/**
	 * @see AxisPair#createDataPointBuilder(int, double, double)
	 */
	public DataPointBuilder createDataPointBuilder(int sequenceUID, double x, double y) {
		return createDataPointBuilder(sequenceUID, x, y, null);
	}

	/**
	 * @see AxisPair#createDataPointBuilder(int, double, double, String)
	 */
	public DataPointBuilder createDataPointBuilder(int sequenceUID, double x, double y, String comment) {
		if (comment == null || comment.equals(EMPTY_STRING))
			return new DataPointImpl(sequenceUID, x, y, this);

		return new FullDataPointImpl(sequenceUID, x, y, comment, this);
	}

	/**
	 * Create a data point builder that represents an event
	 */
	public DataPointBuilder createEventDataPoint() {

		// An event point carries no y value; its sequence and x come from the X axis.
		return new EventDataPoint(xAxis.getSequenceUID(), xAxis.getX(), this);

	}

	/**
	 * Adds a data model to be the listener for this pair of axes
	 * @param tuple
	 */
	public void addListener(TwoDimensionalDataImpl tuple) {
		// The model is registered on both axes so that changes to either one reach it.
		xAxis.addListener(tuple);
		yAxis.addListener(tuple);
	}

	/**
	 * @see AxisPair#getXAxis()
	 */
	public XDataAxis getXAxis() {
		return xAxis;
	}

	/**
	 * @see AxisPair#getYAxis()
	 */
	public YDataAxis getYAxis() {
		return yAxis;
	}

	public String toString() {
		// Shows the two current unit names, for example "(ms, MB)".
		return MessageFormat.format("({0}, {1})", xAxis.getUnits(), yAxis.getUnits());
	}

}
