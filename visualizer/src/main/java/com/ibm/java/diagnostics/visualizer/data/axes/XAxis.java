/*
 * Axis factory that builds an XDataAxis for a given source and output properties, optionally
 * normalised. Unlike YAxis, it needs the source.
 */
package com.ibm.java.diagnostics.visualizer.data.axes;

import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

public interface XAxis extends Axis {

	public XDataAxis createDataAxis(Source source, OutputProperties outputProperties);

	public XDataAxis createDataAxis(Source source, boolean normalised, OutputProperties outputProperties);

}
