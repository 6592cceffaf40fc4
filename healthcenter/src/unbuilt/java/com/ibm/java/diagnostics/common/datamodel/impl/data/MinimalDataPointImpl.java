/*
 * Holds a point whose X and Y are already in display terms, with the two axes used only to format
 * and label them. Formatting calls formatUnconverted, the unit-specific getters return NaN, and
 * the sequence UID is always -1. The comment starts as a localized text and can be replaced.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;

import java.text.MessageFormat;

public class MinimalDataPointImpl implements DataPoint {
	
	private static final int UNSET = -1;
	
	
	private static final String COMMENT = Messages.getString("MinimalDataPointImpl.synthetic.point"); //$NON-NLS-1$
	private static final String TO_STRING_TEMPLATE = "({0}, {1})";  //$NON-NLS-1$
	private static final MessageFormat toStringFormatter = new MessageFormat(TO_STRING_TEMPLATE);

	private static final String SPACE = " "; //$NON-NLS-1$
	
	
	private double x;
	private double y;
	private DataAxis xconverter;	
	private DataAxis yconverter;
	private String comment; 	 
	
	public MinimalDataPointImpl(double theX, double theY, DataAxis xconverter, DataAxis yconverter) {
		x = theX;
		y = theY;
		comment = COMMENT;
		this.xconverter = xconverter;
		this.yconverter = yconverter;
		
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getX()
	 */
	public double getX() {
		return x;
	}
	public double getY() {
		return y;
	}
	
    /**
     * No unit conversion is done for these points, so any requested units give NaN rather than a
     * converted value.
     */
    public double getX(String units) {
		return Double.NaN;
	}
	
	public double getY(String units) {
		return Double.NaN;
	}
	
    public String formatX(int fractionDigits) {
        return xconverter.formatUnconverted(x, fractionDigits); 
    }
    
	public String formatX() {
        return xconverter.formatUnconverted(x); 
	}
	public String formatY() {
		return yconverter.formatUnconverted(y);
	}
	public String formatXWithUnits() {
		if (xconverter.shouldFormatWithUnits()) {
			return formatX() + SPACE +  xconverter.getUnits();
		}
		return formatX();
	}
	public String formatYWithUnits() {
		if (yconverter.shouldFormatWithUnits()) {
			return formatY() + SPACE + yconverter.getUnits();
		}
		return formatY();
	}
    public String getComment() {
        return comment;
    }
    
    public void setComment(String comment) {
    	this.comment = comment; 
    	
    }
    
    public String toString() {
        // Shows "(x, y)" with units when the Y axis type is not 1, and only X otherwise, the same
        // rule that event points use.
        if (yconverter.getAxis().getType()!=1){
	    	Object[] toStringArray = new Object[] { formatXWithUnits(), formatYWithUnits() };
	    	return toStringFormatter.format(toStringArray);
        } else {
            return formatXWithUnits();
        }
    }

    public int getSequenceUID() {
        return UNSET;
    }

    /**
     * Package-private accessors that return the formatting axes given to the constructor.
     */
    DataAxis getXAxis() {
        return this.xconverter;
    }

    DataAxis getYAxis() {
        return this.yconverter;
    }

	public boolean equals(Object object) {
		if (object == this) {
			return true; 
		}else if (object instanceof MinimalDataPointImpl) {
			MinimalDataPointImpl minimalDataPoint = (MinimalDataPointImpl)object;
			// The axes match only when they are the same objects, not merely equal ones.
			if(minimalDataPoint.x == this.x && minimalDataPoint.y == this.y && minimalDataPoint.xconverter == this.xconverter && minimalDataPoint.yconverter == this.yconverter)
				return true; 
			return false;
		}
		return false;
	}
	
	public int hashCode() {
		// Equal points share x and y, so they share this hash. For example, x 2.5 and y 3 give 7,
		// with the product truncated toward zero.
		return (int)(x*y);
	}

	/**
	 * The fixed estimate of 168 bytes is larger than the 128 that an event point reports.
	 */
	@Override
	public int getDataPointSize() {
		// Estimated memory footprint of one point, in bytes
		return 168;
	}
	
	
}
