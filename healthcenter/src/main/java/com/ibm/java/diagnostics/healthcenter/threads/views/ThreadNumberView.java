/*
 * Plots the thread count as a line. For each data set, updateDataList builds a fresh list holding
 * the THREAD_NUMBER child of the top-level thread data.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.util.ArrayList;
import java.util.List;

public class ThreadNumberView extends PlotDataView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.threads.views.ThreadNumberView"; //$NON-NLS-1$
	
	protected DataDisplayer instantiateDisplayer() {
		DataDisplayer displayer = new LinePlotDisplayer();
		return displayer;
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView.updateDataList(Data)
	 */
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data threadData = dataSet.getTopLevelData(ThreadLabels.DATA_LABEL);
		// When the data set has no thread data, the list stays empty and the plot has nothing to
		// draw.
		if (threadData != null) {
			dataToDisplay.add(threadData.getData(ThreadLabels.THREAD_NUMBER));
		}
		return dataToDisplay;
	}
}
