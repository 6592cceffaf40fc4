/*
 * Plots SQL event data as a line plot. The displayer is set to draw every series in blue, with no
 * title, the legend above the plot and unjoined points. The data list holds only the mysql child
 * of the top-level events data, or nothing when the data set has no events section.
 */
package com.ibm.java.diagnostics.healthcenter.events.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

public class SqlEventsView extends PlotDataView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.events.views.SqlEventsView"; //$NON-NLS-1$ 
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		LinePlotDisplayer displayer = new LinePlotDisplayer(){
			@Override
			protected int getColour(String label) {
				return SWT.COLOR_BLUE;
			}
		};
		displayer.setDrawTitle(false);
		displayer.setDrawLegendAbove(true);
		displayer.joinLines(false);
		return displayer;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data events = dataSet.getTopLevelData(JVMLabels.EVENTS);
		if(events != null){
			// Only the child labelled mysql is plotted; other event kinds are left to other views.
			dataToDisplay.add(events.getData("mysql"));
		}
		return dataToDisplay;
	}
}
