/*
 * Plots a single series, the still-open data held under the network top-level data, as a line plot
 * with no title and the legend above. When the data set has no network data, the returned list is
 * empty. Otherwise, whatever the still-open lookup returns is added to the list as it is.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;

import java.util.ArrayList;
import java.util.List;

public class SocketsOpenView extends PlotDataView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.network.views.SocketsOpenView";

	@Override
	protected DataDisplayer instantiateDisplayer() {
		LinePlotDisplayer displayer = new LinePlotDisplayer();
		displayer.setDrawTitle(false);
		displayer.setDrawLegendAbove(true);
		return displayer;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data networkData = dataSet.getTopLevelData(JVMLabels.NETWORK);
		if(networkData != null){
			dataToDisplay.add(networkData.getData(NetworkLabels.STILL_OPEN));
		}
		return dataToDisplay;
	}

}
