/*
 * Describes an axis by label, base unit name, ID and one of three integer type codes.
 */
package com.ibm.java.diagnostics.visualizer.data.axes;

public interface Axis {

	/**
	 * Possible values returned by getType.
	 */
	public static final int TIMESERIES = 0;
	public static final int BINARY = 1;
	public static final int DISCRETE = 2;

	public String getLabel();

	public String getBaseUnitName();

	public int getType();

	public String getID();

}
