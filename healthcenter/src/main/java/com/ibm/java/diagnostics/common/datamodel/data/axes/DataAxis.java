/*
 * An axis as used by one data set: optional minimum and maximum bounds held as DataPoint objects,
 * number formatting, units and base unit name, and the Axis it came from.
 */
package com.ibm.java.diagnostics.common.datamodel.data.axes;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;

public interface DataAxis {

	public DataPoint getMinimumBound();

	public DataPoint getMaximumBound();

	public String formatUnconverted(double n, int digits);

	public String formatUnconverted(double n);

	public boolean shouldFormatWithUnits();

	public String getUnits();

	public Axis getAxis();

	public String getBaseUnitName();

	public String getLabel();

	public void setMinimumBound(DataPoint bound);

	public void setMaximumBound(DataPoint bound);

	public void updateNormalisation(double value);
}
