/*
 * DataAxisImpl hands converters of this type the whole DataPoint instead of its raw axis value.
 */
package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;

public interface NonLinearConverter {
  public double convert(DataPoint dataPoint);
  public String format(DataPoint dataPoint);
  public String formatWithUnits(DataPoint dataPoint);
}
