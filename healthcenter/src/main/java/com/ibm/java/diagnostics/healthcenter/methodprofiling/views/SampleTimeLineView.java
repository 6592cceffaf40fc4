package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * View showing the method profiling sample timeline as a line plot.
 * 
 */
public class SampleTimeLineView extends PlotDataView {

	/**
	 * Workbench ID of this view.
	 */
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodprofiling.views.SampleTimeLineView";

	/**
	 * Initialise the line plot displayer without legend or title.
	 * @return a LinePlotDisplayer
	 */
	protected DataDisplayer instantiateDisplayer() {
		LinePlotDisplayer displayer = new LinePlotDisplayer();
		// There is a single series, so the legend and title are turned off.
		displayer.setAlwaysDrawLegend(false);
		displayer.setDrawTitle(false);
		return displayer;
	}

	/**
	 * Update the list of data that requires displaying from the current Data
	 * @param dataSet the current subset of Data
	 * @return the list of data to display
	 */
	protected List<Data> updateDataList(Data dataSet) {

		List<Data> dataToDisplay = new ArrayList<Data> ();

		// This takes the profiling top-level data, not the ProfilingLabels data label used by the
		// recommendation view.
		Data profileSample = dataSet.getTopLevelData(JVMLabels.PROFILING);
		
		if (profileSample != null) {
			// A null entry may be added when METHOD_SNAPSHOT is absent; nothing is added when the
			// profiling data is missing.
			dataToDisplay.add(profileSample.getData(ProfilingLabels.METHOD_SNAPSHOT));
		}

        return dataToDisplay;
	}


}
