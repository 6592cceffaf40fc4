/*
 * Supplies the y coordinate as the raw value that DataAxisImpl converts, formats and normalises
 * through its unit converters.
 */
package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.axes.Axis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.logging.Logger;

public class YDataAxisImpl extends DataAxisImpl  implements YDataAxis
{
	
  private static final Logger TRACE = LogFactory.getTrace(YDataAxisImpl.class);
	
  public YDataAxisImpl(Axis axis, OutputProperties outProps) {
	  // Passing true gives the same default as the two-argument DataAxisImpl constructor:
	  // normalisation is supported.
	  super(axis, true, outProps);
  }

  public YDataAxisImpl(Axis axis, boolean supportsNormalisation, OutputProperties outProps) {
	  
	super(axis, supportsNormalisation, outProps);
  }
  

  /*
   * @see DataAxisImpl#getRawValue(DataPoint)
   */
  protected double getRawValue(DataPoint dataPoint) {
    // Linear converters receive this raw y; NormalisingIdentityConverter then subtracts the axis
    // offset while normalising.
    return dataPoint.getRawY();
  }

}
