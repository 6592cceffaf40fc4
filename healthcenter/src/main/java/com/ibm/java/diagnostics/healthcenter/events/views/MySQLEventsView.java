/*
 * Plots MySQL events as unconnected points on a line plot. The base view uses instantiateDisplayer
 * for the plot and updateDataList for its input, which is the "mysql" child of the top-level
 * events data.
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

public class MySQLEventsView extends PlotDataView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.events.views.MySQLEventsView";

	@Override
	protected DataDisplayer instantiateDisplayer() {
		// The colour is blue for any label, so series are not told apart by colour.
		LinePlotDisplayer plot = new LinePlotDisplayer() {
			@Override
			protected int getColour(String label) {
				return SWT.COLOR_BLUE;
			}
		};

		// No title is drawn, the legend goes above the plot, and neighbouring points are not
		// connected.
		plot.setDrawTitle(false);
		plot.setDrawLegendAbove(true);
		plot.joinLines(false);

		return plot;
	}

	@Override
	protected List<Data> updateDataList(Data data) {
		List<Data> datas = new ArrayList<Data>();

		// When no events data exists, the list comes back empty and nothing is drawn.
		Data eD = data.getTopLevelData(JVMLabels.EVENTS);

		if (eD != null) {
			datas.add(eD.getData("mysql"));
		}

		return datas;
	}
	
    /**
     * Passes focus handling straight to the inherited view.
     */
    @Override
    public void setFocus() {
    	super.setFocus();
    }

}
