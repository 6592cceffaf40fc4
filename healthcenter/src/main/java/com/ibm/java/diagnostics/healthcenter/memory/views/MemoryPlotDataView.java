/*
 * Base for the memory plot views. Each view gets a new line plot with no title, incremental line
 * styles and the legend above the plot; subclasses choose the data.
 */
package com.ibm.java.diagnostics.healthcenter.memory.views;

import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;

public abstract class MemoryPlotDataView extends PlotDataView {

	@Override
	protected DataDisplayer instantiateDisplayer() {
		LinePlotDisplayer displayer = new LinePlotDisplayer();
		displayer.setDrawTitle(false);
		displayer.useIncrementalLineStyles();
		displayer.setDrawLegendAbove(true);
		return displayer;
	}
}
