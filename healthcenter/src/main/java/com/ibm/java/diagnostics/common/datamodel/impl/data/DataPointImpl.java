package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.XDataAxisImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.YDataAxisImpl;

import java.text.MessageFormat;

/**
 * A <code>DataPointImpl</code> represents an x, y coordinate to be plotted in a graph
 * This class also contains data used for debugging such as a sequence number - an integer used to identify the node
 * where the data was collected
 * 
 * An x or y scalar value may be composed of a raw value along with additional information,
 * e.g. a timestamp contains both an actual numeric scalar (the raw x value in milliseconds)
 * and a zero based reference value that increases from 0 upwards as the raw x values increase,
 * The latter is contained in an internal x and the former accessed via a public getX()method.
 */
public class DataPointImpl implements DataPointBuilder {
	/*
	 * this is not serializable it is expected to be serializable by replacing each one with a simpler
	 * serializable class
	 */
	// message laying out how to format this in a string
	private static final String TO_STRING_TEMPLATE = "({0}, {1})"; //$NON-NLS-1$
	// message laying out how to format the inner data of this in a string
	
	protected static final String TO_RAW_STRING_TEMPLATE = Messages.getString("DataPointImpl.raw.tostring.template"); //$NON-NLS-1$
	// instance of formatter used for toString
	private static final MessageFormat toStringFormatter = new MessageFormat(TO_STRING_TEMPLATE);
	private static final String SPACE = " "; //$NON-NLS-1$
	
	/**
	 *  This field is for use when debugging with large volumes of data.
	 *  For real world usage it is expected that sequenceUID will be determined automatically using 
	 *  the miniumum data point size null UID assumptions
	 */
	private int sequenceUID = 0;

	/**
	 * The x value is stored as an int offset from the seed shared on the x axis, which saves space
	 * for large millisecond timestamps.
	 */
	private final XDataAxisImpl xAxis;
	private final YDataAxisImpl yAxis;
	/**
	 * A seed of -1 marks an axis with no seed yet, so a genuine raw x of -1 would be read as
	 * unset.
	 */
	private static final int UNSET = -1;
	private static final String comment = SPACE;
	
	private int x; 
	private double y;
	
	/**
	 * @param sequenceUID the sequence number of this data point
	 * @param newX an actual x value to store
	 * @param newY an actual y value to store
	 * @param axisPair the data axes suitable for use when converting the x and y values
	 */
	public DataPointImpl(int sequenceUID, double newX, double newY, AxisPair axisPair) {
		super();
		// store the unique id simply through the uid method
		this.sequenceUID = sequenceUID;
		this.xAxis = (XDataAxisImpl) axisPair.getXAxis();
		this.yAxis = (YDataAxisImpl) axisPair.getYAxis();
		
		// allocate the seed if the x axis does not have a seed yet;
		// x is then stored relative to the seed
		int xValue;
		// The first point on an axis sets the seed and stores 0. Later points store the
		// difference, e.g. seed 1000000 and newX 1000250 store 250.
		if (getSeed() == UNSET) {
			xAxis.setSeed((long)(newX));
			xValue = 0;
		} else {
			// The cast truncates fractions and overflows for differences beyond the int range,
			// about 24.8 days in milliseconds.
			xValue = (int)(newX - getSeed());
		}// end of seed is not allocated
		this.x = xValue;
		this.y = newY;
	}
	
	/** @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getX() */
	public double getX() {
		// Rebuilds the raw value from seed plus offset before converting, so changing the seed
		// shifts every point on the axis.
		return xAxis.convert(x + getSeed(), this.sequenceUID);
	}
	
	/** @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getY() */
	public double getY() {
		return yAxis.convert(y, this.sequenceUID);
	}
	
	/** @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getX(String) */
	public double getX(String units) {
		return xAxis.convert(x + getSeed(), sequenceUID, units);
	}

	public double getY(String units) {
		return yAxis.convert(y, this.sequenceUID, units);
	}

	public String formatX() {
		return xAxis.format(x + getSeed(), this.sequenceUID);
	}
	
	public String formatX(int digits) {
		return xAxis.format(x + getSeed(), this.sequenceUID, digits);
	}
	
	public String formatY() {
		return yAxis.format(y, this.sequenceUID);
	}
	
	/** @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getRawX() */
	public double getRawX() {
		return x + getSeed();
	}

	/** @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getRawY() */
	public double getRawY() {
		return y;
	}

	/**
	 * Follows the same seeding rule as the constructor, including truncation to int.
	 */
	public void setRawX(double newX) {
		int xValue;
		if (getSeed() == UNSET) {
			this.getXAxis().setSeed((long)newX);
			xValue = 0;
		} else {
			xValue = (int)(newX - getSeed());
		}
		this.x = xValue;
	}
	
	public void setRawY(double newY) {
		this.y = newY;
	}
	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		// empty
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Only x is shown for axis type 1; otherwise the output is "(x, y)".
		if( this.yAxis.getAxis().getType() != 1) {
			// substitute all actual parameters into string
			Object [] toStringArray = { formatXWithUnits(), formatYWithUnits() };
			return toStringFormatter.format(toStringArray);
		}
		return formatXWithUnits();
	}
	
	public String toRawString() {
		Object[] toStringArray = { new Double(getRawX()), new Double(getRawY()) };
		return MessageFormat.format(TO_RAW_STRING_TEMPLATE, toStringArray);
	}
	
	private double getSeed() {
		return getXAxis().getSeed();
	}
	

	public int getSequenceUID() {
		return sequenceUID;
	}
	
	public XDataAxis getXAxis() {
		return xAxis;
	}
	
	public YDataAxis getYAxis() {
		return yAxis;
	}
	
	public String formatXWithUnits() {
		if( this.xAxis.shouldFormatWithUnits() ) {
			return formatX() + SPACE + this.xAxis.getUnits();
		}
		return formatX();
	}
	
	public String formatYWithUnits() {
		if( this.yAxis.shouldFormatWithUnits() ) {
			return formatY() + SPACE + this.yAxis.getUnits();
		}
		return formatY();
	}

	public int getDataPointSize() {
		// fixed estimate of the size of a data point in bytes
		int currentSize = 128;
		return currentSize;
	}

}
