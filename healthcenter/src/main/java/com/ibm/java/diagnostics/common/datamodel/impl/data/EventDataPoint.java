/*
 * Represents a chart point that marks an event at an X position, with Y fixed at 1. X is kept as
 * an int offset from a seed shared through the X axis. The first point created while that seed is
 * -1 sets it, and every later read adds the seed back before the axis converts or formats the
 * value. Comments cannot be set here; subclasses that keep a comment override the comment
 * accessors.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.XDataAxisImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.YDataAxisImpl;

import java.text.MessageFormat;

/**
 * Implementation of an event data point.
 *
 *
 */
public class EventDataPoint implements DataPointBuilder {
	



    private static final String TO_STRING_TEMPLATE = "({0}, {1})";  //$NON-NLS-1$

    /**
     * Localized pattern used by toRawString and as the default comment in subclasses; its text
     * comes from the package message bundle.
     */
    protected static final String TO_RAW_STRING_TEMPLATE = Messages.getString("DataPointImpl.raw.tostring.template"); //$NON-NLS-1$
    
    private static final MessageFormat toStringFormatter = new MessageFormat(TO_STRING_TEMPLATE);

    private static final String SPACE = " "; //$NON-NLS-1$

    /**
     * getComment returns this single space for every point, since setComment ignores its argument.
     */
    private static final String comment = SPACE;

	/**
	 * Offset from the X axis seed, truncated to an int.
	 */
	private int x;

	private int sequenceUID = 0;

	private final XDataAxisImpl xAxis;

	private final YDataAxisImpl yAxis;
    private static final int UNSET = -1;


	/**
	 * Assigns both axes before reading the seed, because getSeed goes through the X axis. Example:
	 * with the seed at -1, anX 1000 sets the seed to 1000 and x to 0; a later point with anX
	 * 1250.7 stores 250, so its raw X reads back as 1250.
	 */
	public EventDataPoint(int aSequenceUID, double anX, AxisPair axes) {
        this.sequenceUID = aSequenceUID;
        this.xAxis = (XDataAxisImpl) axes.getXAxis();
        this.yAxis = (YDataAxisImpl) axes.getYAxis();
        int xValue;
        if (this.getSeed() == UNSET) {
            this.xAxis.setSeed((long)anX);
            xValue = 0;
        } else {
            xValue = (int) (anX - this.getSeed());
        }
        this.x = xValue;
    }

 	public double getX() {
 		// Rebuilds the absolute value from offset plus seed and lets the axis convert it, passing
 		// the sequence UID along.
 		return this.xAxis.convert(x + getSeed(), sequenceUID);
 	}

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getY()
     */
 	public double getY() {
 		// Every event sits at Y 1, whatever units are asked for.
 		return 1;
 	}

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getX(java.lang.String)
     */
    @Override
	public double getX(String units) {
        return this.xAxis.convert(x + getSeed(), sequenceUID, units);		
	}
	
    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getY(java.lang.String)
     */
    public double getY(String units) {
        return 1;		
	}
	
    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#formatX()
     */
    public String formatX() {
        return this.xAxis.format(x + getSeed(), sequenceUID);
    }

    public String formatX(int fractionDigits) {
        return this.xAxis.format(x + getSeed(), sequenceUID, fractionDigits);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#formatY()
     */
    public String formatY() {
        return "1"; //$NON-NLS-1$
    }
	
    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getRawX()
     */
    public double getRawX() {
        return x + getSeed();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getRawY()
     */
    public double getRawY() {
        return 1;
    }
	
    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#setRawX()
     */
	@Override
	public void setRawX(double aRawX) {
		int xValue;
		// Mirrors the constructor: if no point has seeded the axis yet, this value becomes the
		// seed and the offset is 0; otherwise the fractional part of the difference is dropped.
		if (getSeed() == UNSET) {
			getXAxis().setSeed((long)aRawX);
			xValue = 0;
		} else {
			xValue = (int) (aRawX - getSeed());
		}
		x = xValue;
	}

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#setRawY()
     */
    public void setRawY(double aRawY) {
        //  raw Y is immutable
    }

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getComment()
	 */
	public String getComment() {
        return comment;
	} 
    
	public void setComment(String theComment) {
        return;
	} 

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
        // When the Y axis type is not 1, the text shows both coordinates as "(x, y)", with units
        // where the axes ask for them; otherwise it shows only the X value.
        if (yAxis.getAxis().getType()!=1){
            Object[] toStringArray = new Object[] { formatXWithUnits(), formatYWithUnits() };
            return toStringFormatter.format(toStringArray);
        } else {
            return formatXWithUnits();
        }
	}
	
	public String toRawString() {
        // Raw values are the absolute X (offset plus seed) and the constant Y, filled into the
        // localized template.
        Object[] toStringArray = new Object[] { new Double(getRawX()), new Double(getRawY()) };
        return MessageFormat.format(TO_RAW_STRING_TEMPLATE, toStringArray);
	}
	
    private double getSeed() {
        return getXAxis().getSeed();
    }
	
    public int getSequenceUID() {
        return this.sequenceUID;
    }
    
    
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getXAxis()
	 */
	public XDataAxis getXAxis() {
		return this.xAxis;
	}


	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getYAxis()
	 */
	public YDataAxis getYAxis() {
		return this.yAxis;
	}


	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#formatXWithUnits()
	 */
	public String formatXWithUnits() {
		// Units follow the number after one space only when the axis asks for them.
		if (this.xAxis.shouldFormatWithUnits()) {
			return formatX() + " " + this.xAxis.getUnits(); //$NON-NLS-1$
		}
		return formatX();
	}


	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#formatYWithUnits()
	 */
	public String formatYWithUnits() {
		if (this.yAxis.shouldFormatWithUnits()) {
			return formatY() + " " + this.yAxis.getUnits(); //$NON-NLS-1$
		}
		return formatY();
	}

	@Override
	public int getDataPointSize() {
		// Estimated memory footprint of one point, in bytes
		return 128;
	}
}
