package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.classes.ClassesLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * Class View that extends the 'PlotDataView'
 */
public class ClassesLoadedPlotView extends PlotDataView {
	
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.classes.views.ClassesLoadedPlotView"; //$NON-NLS-1$

	@Override
	protected DataDisplayer instantiateDisplayer() {
		
		LinePlotDisplayer displayer = new LinePlotDisplayer();
		displayer.setDrawTitle(false);
		
		return displayer;
	}
	
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		//Store references to the data objects that we will be using to display...
		List<Data> dataToDisplay = new ArrayList<Data>();
		
		//Get a reference to the classes data...
		Data classesData = dataSet.getTopLevelData(ClassesLabels.DATA_LABEL);
		if(classesData != null) {
			// A missing loaded-classes entry adds null to the list.
			dataToDisplay.add(classesData.getData(ClassesLabels.LOADED_CLASSES));
		}
		
		return dataToDisplay;
	}

}
