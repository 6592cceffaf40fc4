/*
 * Names a unit, its base unit and label, and says whether it supports normalisation.
 */
package com.ibm.java.diagnostics.visualizer.data.axes;

public interface UnitConverterDefinition {

	public String getLabel();

	public String getUnitName();

	public String getBaseUnitName();

	public boolean supportsNormalisation();

}
