package com.ibm.java.diagnostics.common.datamodel.data.axes;

public interface YDataAxis extends DataAxis {

	public void clearMinimumBound();

	public void clearMaximumBound();

	public void addUnitConverter(UnitConverter unitConverter);
}
