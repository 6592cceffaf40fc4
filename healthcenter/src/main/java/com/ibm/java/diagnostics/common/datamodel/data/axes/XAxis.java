/*
 * Axis that creates an XDataAxis from output properties and a base unit name.
 */
package com.ibm.java.diagnostics.common.datamodel.data.axes;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

public interface XAxis extends Axis {

	public XDataAxis createDataAxis(OutputProperties properties, String baseUnits);
}
