/*
 * Provides an x data axis type for plot data that adds no behaviour of its own, passing all four
 * constructor arguments straight to XDataAxisImpl.
 */
package com.ibm.java.diagnostics.healthcenter.rt.axes;

import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.XDataAxisImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

public class PlotDataXAxis extends XDataAxisImpl
{

    public PlotDataXAxis(Axis abstractAxis, Source base, OutputProperties bo, String string)
    {
        super(abstractAxis, base, bo, string);
    }

}
