/*
 * Defines the X axis, whose type is fixed at 0, and builds XDataAxisImpl instances bound to a
 * Source, which track x values and sequence numbers for that source's data points.
 */
package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.axes.XAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

public class XAxisImpl extends AxisImpl implements XAxis 
{
    public XAxisImpl(String id, String label, String baseUnits) {
      // Type 0 is not 1, so DataAxisImpl.toString appends the unit name in parentheses to the
      // label.
      super(id, label, baseUnits, 0);
    }

    /*
     * @see com.ibm.java.diagnostics.visualizer.data.axes.XAxis#createDataAxis(com.ibm.java.diagnostics.visualizer.sources.Source, com.ibm.java.diagnostics.visualizer.properties.OutputProperties)
     */
    public XDataAxis createDataAxis(Source source, OutputProperties outProps) 
    {
    	XDataAxisImpl instance = new XDataAxisImpl(this, source, outProps);
    	return instance;
    }

    /**
     * The one-argument form leaves normalisation supported; this one passes the caller's choice
     * through.
     */
    public XDataAxis createDataAxis(Source source, boolean supportsNormalisation, OutputProperties outProps) 
    {
    	XDataAxisImpl instance = new XDataAxisImpl(this, source, supportsNormalisation, outProps);
    	return instance;
    }
}
