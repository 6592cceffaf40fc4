/*
 * Base for garbage-collection plot views. It builds a line-plot displayer with incremental line
 * styles, coloured titles, no plot title and a legend always drawn above the plot. Subclasses pick
 * the data series to show.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views;

import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;

public abstract class GCPlotDataView extends PlotDataView {
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		LinePlotDisplayer displayer = new LinePlotDisplayer();
		displayer.useIncrementalLineStyles();
		displayer.setDrawLegendAbove(true);
		displayer.setDrawTitle(false);
		displayer.setAlwaysDrawLegend(true);
		displayer.setUseColouredTitles(true);
		return displayer;
	}

}
