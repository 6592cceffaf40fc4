/*
 * Plots live heap after collection and total heap size with the shared GC line-plot displayer.
 * Unlike the pause-and-heap view, it leaves out pause times. It returns an empty list when there
 * is no garbage-collection section.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;

import java.util.ArrayList;
import java.util.List;

public class UsedHeapView extends GCPlotDataView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.UsedHeapView"; //$NON-NLS-1$

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		
		List<Data> dataToDisplay = new ArrayList<Data>();
		
		Data gcData = dataSet.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);

		if (gcData != null) {
			dataToDisplay.add(gcData.getData(GCLabels.LIVE_FLAT_HEAP_AFTER_GC));
			dataToDisplay.add(gcData.getData(GCLabels.FLAT_HEAP_SIZE));
		}

		return dataToDisplay;
	}

	
}
