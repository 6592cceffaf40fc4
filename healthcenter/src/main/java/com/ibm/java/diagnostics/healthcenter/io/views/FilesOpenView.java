/*
 * Line plot view of how many files are still open. instantiateDisplayer returns an untitled line
 * plot with its legend above the chart. updateDataList supplies only the still-open series from
 * the top-level I/O data.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;
import com.ibm.java.diagnostics.healthcenter.io.IOLabels;

import java.util.ArrayList;
import java.util.List;

public class FilesOpenView extends PlotDataView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.io.views.FilesOpenView";
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		LinePlotDisplayer displayer = new LinePlotDisplayer();
		
		// Turn off title
		displayer.setDrawTitle(false);
		
		// Draw legend at the top rather than the bottom
		displayer.setDrawLegendAbove(true);
		
		return displayer;
	}
	
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data ioData = dataSet.getTopLevelData(JVMLabels.IO);
		// Without I/O data the list is returned empty, so the plot has nothing to draw.
		if (ioData != null) {
			dataToDisplay.add(ioData.getData(IOLabels.STILL_OPEN));
		}
		return dataToDisplay;
	}
}
