/*
 * Line plot view of file open and file close events. instantiateDisplayer supplies a line plot
 * with its own series colours, no title and the legend on top. updateDataList selects the open and
 * close series from the top-level I/O data of the data set it is given.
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

import org.eclipse.swt.SWT;

public class FileOpenCloseEventsView extends PlotDataView { 
	
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.io.views.FileOpenCloseEventsView";
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		// Anonymous subclass so that the two series get distinct colours: close events are dark
		// green, while open events and any other label are blue.
		LinePlotDisplayer displayer = new LinePlotDisplayer() {
			@Override
			protected int getColour(String label) {
				if (label.equals(IOLabels.FILE_OPEN)) {
					return SWT.COLOR_BLUE;
				}
				if (label.equals(IOLabels.FILE_CLOSE)) {
					return SWT.COLOR_DARK_GREEN;
				}
				else {
					return SWT.COLOR_BLUE;
				}
			}
		};
		
		// Turn off title
		displayer.setDrawTitle(false);
		
		// Draw legend at the top rather than the bottom
		displayer.setDrawLegendAbove(true);
		
		return displayer;
	}
	
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data ioData = dataSet.getTopLevelData(JVMLabels.IO);
		// With no top-level I/O data the list stays empty and nothing is plotted; otherwise the
		// open series goes in before the close series.
		if (ioData != null) {
			dataToDisplay.add(ioData.getData(IOLabels.FILE_OPEN));
			dataToDisplay.add(ioData.getData(IOLabels.FILE_CLOSE));
		}
		return dataToDisplay;
	}
}
