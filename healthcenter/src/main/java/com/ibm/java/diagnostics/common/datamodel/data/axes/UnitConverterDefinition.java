/*
 * Three strings naming a converter: its unit name, label and base unit name.
 */
package com.ibm.java.diagnostics.common.datamodel.data.axes;

public interface UnitConverterDefinition {

	public String getUnitName();

	public String getLabel();

	public String getBaseUnitName();
}
