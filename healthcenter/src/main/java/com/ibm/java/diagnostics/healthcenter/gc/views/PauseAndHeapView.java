/*
 * Plots live heap after collection, heap size and pause times together on one line plot. It
 * replaces the inherited displayer with its own, which gives each series a fixed colour. This
 * displayer does not set the always-draw-legend or coloured-title options that the base GC plot
 * view sets.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;

import java.util.ArrayList;
import java.util.List;

public class PauseAndHeapView extends GCPlotDataView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.PauseAndHeapView"; //$NON-NLS-1$

	@Override
	protected DataDisplayer instantiateDisplayer() {
		
		LinePlotDisplayer displayer = new LinePlotDisplayer() {
			// Values are SWT system colour ids
			@Override
			protected int getColour(String label) {
				if (label.equals(GCLabels.LIVE_FLAT_HEAP_AFTER_GC)) {
					// Any label other than the three named series gets colour 9.
					return 12;
				} else if (label.equals(GCLabels.FLAT_HEAP_SIZE)) {
					return 14;
				} else if (label.equals(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS)) {
					return 10;
				}  else
					return 9;
			}
		};
		
		// Only title, legend position and line styles are set here, so the legend and title
		// options of the base GC view do not apply.
		displayer.setDrawTitle(false);
		displayer.setDrawLegendAbove(true);
		displayer.useIncrementalLineStyles();
		return displayer;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		
		// Series are added in the same order that getColour distinguishes them; without a
		// garbage-collection section the list stays empty.
		List<Data> dataToDisplay = new ArrayList<Data>();
		
		Data gcData = dataSet.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);

		if (gcData != null) {
			dataToDisplay.add(gcData.getData(GCLabels.LIVE_FLAT_HEAP_AFTER_GC));
			dataToDisplay.add(gcData.getData(GCLabels.FLAT_HEAP_SIZE));
			dataToDisplay.add(gcData.getData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS));
		}

		return dataToDisplay;
	}

}
