/*
 * A chart point that holds a fixed x and y, as given, plus the two axes used only to format them.
 * It links to no other point and reports no sequence. Getters return the stored values. Formatting
 * hands the raw values to the axes' unconverted formatters, adding each axis's units when that
 * axis asks for them. The comment starts as a localized message and can be replaced.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;

import java.text.MessageFormat;

/**
 * A dataPoint class that is purely a value without reference to any prior or following data points - this is only for synthetic data points required to
 * render legends and the like.
 */
public class MinimalDataPointImpl implements DataPoint {

	/**
	 * Returned as the sequence id, since this point belongs to no sequence.
	 */
	private static final int UNSET = -1;
	private static final String COMMENT = Messages.getString("MinimalDataPointImpl.synthetic.point");  //$NON-NLS-1$

	private static final String TO_STRING_TEMPLATE = "({0}, {1})"; //$NON-NLS-1$
	
	private static final MessageFormat toStringFormatter = new MessageFormat(TO_STRING_TEMPLATE);
	
	private static final String SPACE = " "; //$NON-NLS-1$
	
	private double x;
	private double y;

	private DataAxis xconverter;
	private DataAxis yconverter;
	private String comment;

	public MinimalDataPointImpl(double x, double y, DataAxis xconverter, DataAxis yconverter) {
		this.x = x;
		this.y = y;
		comment = COMMENT;
		this.xconverter = xconverter;
		this.yconverter = yconverter;
	}
	
	@Override
	public double getX() {
		return x;
	}
	
	@Override
	public double getY() {
		return y;
	}

	/**
	 * Values in other units are not supported: any units string, null included, gives NaN, so
	 * callers must test with Double.isNaN rather than ==.
	 */
	public double getX(String units) {
		return Double.NaN;
	}

	public double getY(String units) {
		return Double.NaN;
	}

	@Override
	public String formatX(int fractionDigits) {
		// The axis formats x as stored, with no unit conversion applied.
		return xconverter.formatUnconverted(x, fractionDigits);
	}
	
	@Override
	public String formatX() {
		return xconverter.formatUnconverted(x);
	}
	
	@Override
	public String formatY() {
		return yconverter.formatUnconverted(y);
	}
	
	@Override
	public String formatXWithUnits() {
		if (xconverter.shouldFormatWithUnits()) {
			return formatX() + SPACE + xconverter.getUnits();
		} else {
			return formatX();
		}
	}
	
	@Override
	public String formatYWithUnits() {
		if (yconverter.shouldFormatWithUnits()) {
			return formatY() + SPACE + yconverter.getUnits();
		} else {
			return formatY();
		}
	}
	
	@Override
	public String getComment() {
		return comment;
	}
	
	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	@Override
	public String toString() {
		// When the y axis type is anything but 1, both coordinates are shown as "(x, y)";
		// otherwise only the formatted x is returned.
		if (yconverter.getAxis().getType() != 1) {
			Object[] toStringArray = new Object[] { formatXWithUnits(),formatYWithUnits()};
			return toStringFormatter.format(toStringArray);
		} else {
			return formatXWithUnits();
		}
	}
	
	public int getSequenceUID() {
		return UNSET;
	}

	DataAxis getXAxis() {
		return xconverter;
	}

	DataAxis getYAxis() {
		return yconverter;
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (object instanceof MinimalDataPointImpl) {
			MinimalDataPointImpl dataPoint = (MinimalDataPointImpl)object;
			// Axes are compared by reference, so points built on equal but distinct axis objects
			// are unequal.
			if (dataPoint.x == this.x && dataPoint.y == this.y && dataPoint.xconverter == this.xconverter && dataPoint.yconverter == this.yconverter) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// The product is truncated, e.g. x=2.5, y=3 gives 7; equal points share x and y, so their
		// hashes match.
		return (int)(x * y);
	}
	
	@Override
	public int getDataPointSize() {
		return 168;
	}		
	
}
