package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.XDataAxisImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.YDataAxisImpl;

import java.text.MessageFormat;

/**
 * An event on the graph. The x value is stored as an offset from the x axis seed;
 * the y value is always 1.
 */
public class EventDataPoint implements DataPointBuilder {

	private static final String TO_STRING_TEMPLATE = "({0}, {1})"; //$NON-NLS-1$
	protected static final String TO_RAW_STRING_TEMPLATE = Messages.getString("DataPointImpl.raw.tostring.template"); //$NON-NLS-1$
	private static final MessageFormat toStringFormatter = new MessageFormat(TO_STRING_TEMPLATE);

	private static final String SPACE = " "; //$NON-NLS-1$
	
	/**
	 * Events carry no individual comment; every event returns this single space.
	 */
	private static final String comment = " "; //$NON-NLS-1$
	
	// Offset of the x value from the axis seed
	private int x;
	private int sequenceUID = 0;
	private final XDataAxisImpl xAxis;
	private final YDataAxisImpl yAxis;
	
	private static final int UNSET = -1;
	
	/**
	 * The first point built against an axis whose seed is UNSET sets the seed to its own x,
	 * truncated to long, and stores offset 0. Later points store x minus the seed, truncated to
	 * int. For example, with seed 1000 and x 1234.7 the stored offset is 234.
	 */
	public EventDataPoint(int sequenceUID, double x, AxisPair axisPair) {
		this.sequenceUID  = sequenceUID;
		xAxis = (XDataAxisImpl)axisPair.getXAxis();
		yAxis = (YDataAxisImpl)axisPair.getYAxis();
		int xValue;
		if (getSeed() == UNSET) {
			// Our seed might not have been set yet - if not set it now from the constructor param
			xAxis.setSeed((long)x);
			xValue = 0;
		} else {
			xValue = (int)(x - getSeed());
		}
		this.x = xValue;
	}
	
	@Override
	public double getX() {
		// The seed is added back before conversion, so offset 234 with seed 1000 converts the raw
		// value 1234.
		return xAxis.convert(x + getSeed(),sequenceUID);
	}
	
	@Override
	public double getY() {
		return 1;
	}

	@Override
	public double getX(String units) {
		return xAxis.convert(x + getSeed(), sequenceUID, units);
	}

	@Override
	public double getY(String units) {
		return 1;
	}
	
	@Override
	public String formatX() {
		return xAxis.format(x + getSeed(), sequenceUID);
	}
	
	@Override
	public String formatX(int digits) {
		return xAxis.format(x + getSeed(), sequenceUID, digits);
	}
	
	@Override
	public String formatY() {
		return "1"; //$NON-NLS-1$
	}
	
	@Override
	public double getRawX() {	
		return x + getSeed();
	}
	
	@Override
	public double getRawY() {	
		return 1;
	}
	
	/**
	 * Same seeding rule as the constructor. If the seed is still UNSET, this value becomes the
	 * seed; otherwise the stored offset is truncated to int.
	 */
	@Override
	public void setRawX(double x) {
		int xValue;
		if (getSeed() == UNSET) {
			// Our seed might not have been set yet - if not set it now from the given value
			getXAxis().setSeed((long)x);
			xValue = 0;
		} else {
			xValue = (int)(x - getSeed());
		}
		this.x = xValue;
	}
	
	@Override
	public void setRawY(double y) {	
		//We don't store the value of Y for an event
	}
	
	@Override
	public String getComment() {
		return comment;
	}
	
	@Override
	public void setComment(String comment) {
		//Comments are not stored for events
	}
	
	@Override
	public String toString() {
		// Only when the y axis type is 1 is the y part left out. Otherwise the point prints as
		// "(x, y)".
		if (yAxis.getAxis().getType() != 1) {
			Object[] toStringArray = new Object[] { formatXWithUnits(),formatYWithUnits()};
			return toStringFormatter.format(toStringArray);
		} else {
			return formatXWithUnits();
		}
	}
	
	public String toRawString() {
		// Uses the seed-restored raw x and the constant y of 1, not axis-converted values.
		Object[] toStringArray = new Object[] { new Double(getRawX()), new Double(getRawY()) };
		return MessageFormat.format(TO_RAW_STRING_TEMPLATE, toStringArray);
	}
    
    /**
     * Get the seed to subtract off the x value
     * @return
     */
    private double getSeed() {
    	return getXAxis().getSeed();
    }
    
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder#getSequenceUID()
	 */
	@Override
	public int getSequenceUID() {
		return sequenceUID;
	}

	@Override
	public XDataAxis getXAxis() {
		return xAxis;
	}

	@Override
	public YDataAxis getYAxis() {
		return yAxis;
	}

	@Override
	public String formatXWithUnits() {
		if (xAxis.shouldFormatWithUnits()) {
			return formatX() + SPACE + xAxis.getUnits();
		} else {
			return formatX();
		}
	}

	@Override
	public String formatYWithUnits() {
		if (yAxis.shouldFormatWithUnits()) {
			return formatY() + SPACE + yAxis.getUnits();
		} else {
			return formatY();
		}
		
	}
	
	@Override
	public int getDataPointSize() {
		return 128;
	}
}
