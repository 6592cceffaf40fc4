/*
 * Plots only the GC pause-time series, using the line-plot displayer set up by the base GC plot
 * view. When the data set has no garbage-collection section, the returned list is empty.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;

import java.util.ArrayList;
import java.util.List;

public class PauseTimesView extends GCPlotDataView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.PauseTimesView"; //$NON-NLS-1$
	
	@Override
	protected List<Data> updateDataList(Data dataSet) {		
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data gcData = dataSet.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		if (gcData != null) {
			dataToDisplay.add(gcData.getData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS));
		}
		return dataToDisplay;
	}
}
