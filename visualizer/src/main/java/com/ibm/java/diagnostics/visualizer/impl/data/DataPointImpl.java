package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.impl.axes.DataAxisImpl;

import java.text.MessageFormat;

/**
 * Implementation of <code>DataPoint</code>.
 * 
 * @see DataPoint
 */
public class DataPointImpl implements DataPoint, Comparable
{
	private static final String TO_STRING_TEMPLATE = "({0} {1}, {2} {3})";
	
	private static final String TO_RAW_STRING_TEMPLATE = "({0, number}, {1, number}))";

	private static final MessageFormat toStringFormatter = new MessageFormat(TO_STRING_TEMPLATE);
	
	private String comment = "";
	private double x, y;
	private int sequenceUID = 0;
	private final DataAxisImpl xAxis;
	private final DataAxisImpl yAxis;

	/**
	 * Shared by every instance, and it holds only the most recent distinct comment. For comments
	 * A, A, B, A, the second point reuses the first point's string while the fourth keeps its own.
	 */
	private static String previousComment;

	/**
	 * Constructor.
	 * 
	 * @param uid
	 * @param x
	 * @param y
	 * @param comment
	 * @param axisPair
	 */
	public DataPointImpl(final int uid, final double x, final double y,
			final String comment, final AxisPair axisPair) {
		this.sequenceUID = uid;
		this.x = x;
		this.y = y;
		// Both axes must be DataAxisImpl instances for these casts.
		xAxis = (DataAxisImpl) axisPair.getXAxis();
		yAxis = (DataAxisImpl) axisPair.getYAxis();
		//caching the comment to save memory. Most of the adjacent data points in a collated data set will have the same comment.
		if (comment != null) {
			if(comment.equals(previousComment)) {
				this.comment = previousComment;
			}
			else {
				this.comment = comment;
				previousComment = comment;				
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.data.DataPoint#getX(java.lang.String)
	 */
	public double getX(final String units)
	{
		// Unit conversion is delegated to the axis, which receives the whole point.
		return xAxis.convert(this, units);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.data.DataPoint#getY(java.lang.String)
	 */
	public double getY(final String units)
	{
		return yAxis.convert(this, units);
	}
	
	/**
	 * @param units
	 * @return x axis value as a string
	 */
	public String formatX(final String units)
	{
		return xAxis.format(this, units);
	}
	
	/**
	 * @param units
	 * @return y axis value as a string
	 */
	public String formatY(final String units)
	{
		return yAxis.format(this, units);
	}
	
	/**
	 * @param units
	 * @return x-axis value and units of measurement
	 */
	public String formatXWithUnits(final String units)
	{
		return xAxis.formatWithUnits(this, units);
	}
	
	/**
	 * @param units
	 * @return y-axis value and units of measurement
	 */
	public String formatYWithUnits(final String units)
	{
		return yAxis.formatWithUnits(this, units);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.data.DataPoint#getRawX()
	 */
	public double getRawX()
	{
		return x;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.data.DataPoint#getRawY()
	 */
	public double getRawY()
	{
		return y;
	}

	public String getComment() {

		return comment;
	}

	public void setComment(String comment) {

		this.comment = comment;
	}

	@Override
	public String toString()
	{
		Object[] toStringArray = { formatX(xAxis.getUnits()), xAxis.getUnits(), formatY(yAxis.getUnits()), yAxis.getUnits() };
		return toStringFormatter.format(toStringArray);
	}

	public String toRawString()
	{
		Object[] toStringArray = { new Double(getRawX()), new Double(getRawY()) };
		return MessageFormat.format(TO_RAW_STRING_TEMPLATE, toStringArray);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.data.DataPoint#getSequenceUID()
	 */
	public int getSequenceUID()
	{
		return sequenceUID;
	}

	/**
	 * Compare based on <b>X</b>-axis values, then on sequence UID.
	 * 
	 * @param o
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
	 */
	public int compareTo(final Object o)
	{
		// Any other type compares as equal.
		if (!(o instanceof DataPointImpl)) return 0; // default comparison
		
		// We are sorting by X first, the sequenceUID next. 
		// We don't sort by Y if X coordinates are the same. 
		DataPointImpl dp = (DataPointImpl)o;
				
		// xValue1 is the other point's X and xValue2 is this point's, so the result orders
		// ascending by X. For example, X 1.0 against 2.0 gives a negative result.
		Double xValue1 = dp.getRawX();
		Double xValue2 = getRawX();
		
		// Primitive == treats -0.0 and 0.0 as equal, so they fall through to the sequence UID;
		// Double.compareTo below would have ordered them.
		if (xValue1.doubleValue() == xValue2.doubleValue()) { // X coordinates are the same 
			int sequenceUID1 = dp.getSequenceUID();
			int sequenceUID2 = getSequenceUID();
			
			// Equal X and equal UID compare as 0, so sorted sets keep only one of such points.
			if (sequenceUID2 == sequenceUID1) { // Same
				return 0;
			}

			// Lower sequence UID sorts first
			else if (sequenceUID2 < sequenceUID1) {
				return -1;
			}
			else {
				return 1;
			}
		}
		else {
			return xValue2.compareTo(xValue1);
		}
	}

}
