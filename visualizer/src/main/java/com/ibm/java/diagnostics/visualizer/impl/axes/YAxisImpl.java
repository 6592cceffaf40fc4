/*
 * Defines a Y axis whose type the caller chooses and builds YDataAxisImpl instances, which read
 * each data point's raw y value.
 */
package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.axes.YAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

public class YAxisImpl extends AxisImpl implements YAxis 
{  
	/**
	 * A type of 1 makes DataAxisImpl.toString show only the label; any other value appends the
	 * unit name in parentheses.
	 */
	public YAxisImpl(String id, String label, String baseUnits, int type) {
      super(id, label, baseUnits, type);
    }

    /*
     * @see com.ibm.java.diagnostics.visualizer.data.axes.YAxis#createDataAxis(com.ibm.java.diagnostics.visualizer.properties.OutputProperties)
     */
    public YDataAxis createDataAxis(OutputProperties outProps) 
    {
    	YDataAxisImpl instance = new YDataAxisImpl(this, outProps);
    	return instance;
    }

    public YDataAxis createDataAxis(boolean supportsNormalisation, OutputProperties outProps) 
    {
    	YDataAxisImpl instance = new YDataAxisImpl(this, supportsNormalisation, outProps);
    	return instance;
    }
    
}
