/*
 * Extends DataPoint with raw coordinates, a sequence UID, a settable raw x, and the x and y data
 * axes the point uses. Both x and y can also be read in a named unit, not only the axis's current
 * one.
 */
package com.ibm.java.diagnostics.common.datamodel.data;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;

public interface DataPointBuilder extends DataPoint {

	public double getX(String units);

	public double getRawX();

	public double getRawY();

	public int getSequenceUID();

	public double getX();

	public double getY();

	public int getDataPointSize();

	public void setRawX(double x);

	public XDataAxis getXAxis();

	public YDataAxis getYAxis();

	public String getComment();

	public String formatXWithUnits();

	public String formatYWithUnits();

	public double getY(String units);
}
