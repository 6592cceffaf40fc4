package com.ibm.java.diagnostics.common.datamodel.data;

public interface TwoFactorTwoDimensionalData extends TwoDimensionalData {

	public double getSecondaryValue();

	public TwoDimensionalDataBuilder getPrimaryTwoDimensionalData();

	public String getSecondaryLabel();
}
