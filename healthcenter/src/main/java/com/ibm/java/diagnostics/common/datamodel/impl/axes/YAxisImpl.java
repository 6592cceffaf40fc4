/*
 * Describes a vertical chart axis by label, preferred units and a type code, and builds data axes
 * that keep their Y bounds in the given output properties.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.axes.YAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

public class YAxisImpl extends AxisImpl implements YAxis {

	public YAxisImpl(String label, String preferredUnits) {
		// Delegates with a type code of 0.
		this(label, preferredUnits, 0);
    }

	public YAxisImpl(String label, String preferredUnits, int type) {
		super(label, preferredUnits, type);
	}

	@Override
	public YDataAxis createDataAxis(OutputProperties properties, String baseUnits) {
		YDataAxisImpl instance = new YDataAxisImpl(this, properties, baseUnits);

		return instance;
	}
}
