/*
 * Two-dimensional series paired with a labelled secondary double value and a primary
 * TwoDimensionalDataBuilder it exposes.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface TwoFactorTwoDimensionalData extends TwoDimensionalData {

	public boolean isEmpty();

	public DataPointBuilder[] getDataPoints();

	public double getSecondaryValue();

	public String getLabel();

	public TwoDimensionalDataBuilder getPrimaryTwoDimensionalData();

	public String getSecondaryLabel();
}
