/*
 * Axis that creates a YDataAxis from output properties and a base unit name.
 */
package com.ibm.java.diagnostics.common.datamodel.data.axes;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

public interface YAxis extends Axis {

	public YDataAxis createDataAxis(OutputProperties properties, String baseUnits);
}
