/*
 * Plots process memory sizes as lines. updateDataList chooses which memory series from the data
 * set to draw, and instantiateDisplayer configures a line plot that colours each series by its
 * label. The private size is drawn when the virtual size is absent, and the free physical size
 * when the physical size is absent.
 */
package com.ibm.java.diagnostics.healthcenter.memory.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

public class MemoryView extends MemoryPlotDataView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.memory.views.MemoryView"; //$NON-NLS-1$

	@Override
	protected DataDisplayer instantiateDisplayer() {
		LinePlotDisplayer displayer = new LinePlotDisplayer(){
			@Override
			protected int getColour(String label) {
				// Virtual and private sizes share dark green. Physical, free physical and any
				// other label are drawn in blue.
				if ( label.equals(MemoryLabels.VIRTUAL_MEMORY_SIZE) ){
					return SWT.COLOR_DARK_GREEN;
				} else if ( label.equals(MemoryLabels.PHYSICAL_MEMORY_SIZE) ){
					return SWT.COLOR_BLUE;
				} else if ( label.equals(MemoryLabels.PRIVATE_MEMORY_SIZE) ){
					return SWT.COLOR_DARK_GREEN;
				} else if ( label.equals(MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE) ){
					return SWT.COLOR_BLUE;
				} else {
					return SWT.COLOR_BLUE;
				}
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

		Data memoryData = dataSet.getTopLevelData(JVMLabels.MEMORY);		
		if (memoryData != null) {
			// The virtual and physical lookups are always added. They are repeated below to decide
			// the fallbacks. For example, data with physical and private sizes but no virtual size
			// also gets the private series, while free physical is not added.
			dataToDisplay.add(memoryData.getData(MemoryLabels.VIRTUAL_MEMORY_SIZE));
			dataToDisplay.add(memoryData.getData(MemoryLabels.PHYSICAL_MEMORY_SIZE));
			
			if ( memoryData.getData(MemoryLabels.VIRTUAL_MEMORY_SIZE) == null ){
				dataToDisplay.add(memoryData.getData(MemoryLabels.PRIVATE_MEMORY_SIZE));
			}
			
			if ( memoryData.getData(MemoryLabels.PHYSICAL_MEMORY_SIZE) == null ){
				dataToDisplay.add(memoryData.getData(MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE));
			}
		}

		return dataToDisplay;
	}

}
