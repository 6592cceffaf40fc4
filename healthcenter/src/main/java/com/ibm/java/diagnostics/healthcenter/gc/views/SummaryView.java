package com.ibm.java.diagnostics.healthcenter.gc.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.NonVirtualTableDataTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.SummarisingPostProcessorLabels;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the summarising post-processor's summary as a table, and supports copying it through a
 * table copy action. updateDataList takes the summary entry from the garbage-collection section of
 * the data set. It returns an empty list when that section is absent.
 */
public class SummaryView extends CompositeView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.SummaryView"; //$NON-NLS-1$

	@Override
	protected DataDisplayer instantiateDisplayer() {
		// The same SUMMARY label is used here for the displayer and in updateDataList as the key
		// for the data it shows.
		return new NonVirtualTableDataTableDisplayer(SummarisingPostProcessorLabels.SUMMARY);
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();		
		Data gcData = dataSet.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		if (gcData != null) {
			dataToDisplay.add(gcData.getData(SummarisingPostProcessorLabels.SUMMARY));
		}
		return dataToDisplay;
	}
	
	@Override
	protected TableCopyAction constructCopyAction() {
		// The cast expects the displayer field to hold the table displayer made by
		// instantiateDisplayer, so this must run only after the displayer has been created.
		return new TableCopyAction((TableDisplayer)displayer);
	}
}
