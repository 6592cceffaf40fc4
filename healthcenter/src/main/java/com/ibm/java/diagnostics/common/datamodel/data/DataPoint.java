/*
 * Read view of one x/y point. It gives values, x in named units, formatted text with or without
 * units, and a comment that can be replaced.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface DataPoint {

	public double getX();

	public double getY();

	public double getX(String units);

	public int getDataPointSize();

	public String formatX(int fractionDigits);

	public String formatX();

	public String formatY();

	public String formatXWithUnits();

	public String formatYWithUnits();

	public String getComment();

	public void setComment(String comment);
}
