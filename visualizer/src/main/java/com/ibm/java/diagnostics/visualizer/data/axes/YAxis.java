/*
 * Axis factory for YDataAxis instances, optionally normalised, built from output properties alone
 * without a source.
 */
package com.ibm.java.diagnostics.visualizer.data.axes;

import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

public interface YAxis extends Axis {

	public YDataAxis createDataAxis(OutputProperties outputProperties);

	public YDataAxis createDataAxis(boolean normalised, OutputProperties outputProperties);

}
