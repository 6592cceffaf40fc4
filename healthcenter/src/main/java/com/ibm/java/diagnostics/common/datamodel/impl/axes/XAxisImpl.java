/*
 * Represents an X axis whose createDataAxis builds XDataAxisImpl views over itself. The
 * two-argument constructor passes datatype 0 to AxisImpl.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.axes.XAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

public class XAxisImpl extends AxisImpl implements XAxis
{
	public XAxisImpl(String label, String preferredUnits)
	{
		this(label, preferredUnits, 0);
	}
	
	public XAxisImpl(String label, String preferredUnits, int datatype)
	{
		super(label, preferredUnits, datatype);
	}

	public XDataAxis createDataAxis(OutputProperties properties, String baseUnits)
	{
		XDataAxisImpl instance;
		
		// Each call creates a new data axis; the second constructor argument is always null here.
		instance = new XDataAxisImpl(this, null, properties, baseUnits);
		
		return instance;
	}
}
