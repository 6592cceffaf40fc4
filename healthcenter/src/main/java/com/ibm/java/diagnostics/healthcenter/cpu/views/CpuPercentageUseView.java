/*
 * Plots CPU usage as lines. updateDataList picks the system and process CPU series from the CPU
 * top-level data. It adds the profiling method-snapshot series only when profiling data and
 * process CPU data both exist. The displayer from instantiateDisplayer draws each series in a
 * colour chosen by its label.
 */
package com.ibm.java.diagnostics.healthcenter.cpu.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.cpu.CpuLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

public class CpuPercentageUseView extends PlotDataView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.cpu.views.CpuPercentageUseView"; //$NON-NLS-1$

	@Override
	protected DataDisplayer instantiateDisplayer() {
		LinePlotDisplayer displayer = new LinePlotDisplayer() {

			@Override
			protected int getColour(String label) {
				// Any label other than the two CPU ones falls through to blue, so the snapshot
				// check and the default give the same colour.
				if(label.equals(CpuLabels.CPU_SYSTEM))
					return SWT.COLOR_DARK_GREEN;
				if(label.equals(CpuLabels.CPU_PROCESS))
					return SWT.COLOR_DARK_RED;
				if(label.equals(ProfilingLabels.METHOD_SNAPSHOT))
					return SWT.COLOR_BLUE;
				return SWT.COLOR_BLUE;
			}
			
		};
		displayer.setDrawTitle(false);
		displayer.setDrawLegendAbove(true);
	
		displayer.useIncrementalLineStyles();
		return displayer;
	}
	
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();

		Data cpuData = dataSet.getTopLevelData(JVMLabels.CPU);
		if(cpuData!=null) {
			// getData can return null, as the check below shows, and these results are added
			// unchecked, so the list may hold null entries.
			dataToDisplay.add(cpuData.getData(CpuLabels.CPU_SYSTEM));
			dataToDisplay.add(cpuData.getData(CpuLabels.CPU_PROCESS));
			
			Data profileSample = dataSet.getTopLevelData(JVMLabels.PROFILING);
			if(profileSample != null && cpuData.getData(CpuLabels.CPU_PROCESS) != null) {
				dataToDisplay.add(profileSample.getData(ProfilingLabels.METHOD_SNAPSHOT));
			}
		}
		
		// Without CPU data the list comes back empty, even if profiling data exists.
		return dataToDisplay;
	}
}
